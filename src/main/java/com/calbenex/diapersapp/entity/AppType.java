/*
 * App variants with a name and an index, and currentType to pick the active one.
 */
package com.calbenex.diapersapp.entity;

public enum  AppType {
    DEFAULT("default", 0),
    OVERSEAS("overseas", 1),
    NIAOLEME("niaoleme", 2),
    HENGAN("hengan", 3);

    public String name = "default";
    public int index = 0;

    /**
     * 构建指定类型的APP
     * @param name
     * @param index
     */
    private AppType(String name, int index){
        this.name = name;
        this.index = index;
    }

    public static AppType currentType() {
        // As written, type starts as DEFAULT, whose name is "default", so the first branch always
        // matches and currentType returns DEFAULT.
        AppType type = DEFAULT;
        if (type.name.equals("default")) {
            type = DEFAULT;
        } else if (OVERSEAS.name.equals("default")) {
            type = OVERSEAS;
        } else if (NIAOLEME.name.equals("default")) {
            type = NIAOLEME;
        } else if (HENGAN.name.equals("default")) {
            type = HENGAN;
        }
        return type;
    }
}
