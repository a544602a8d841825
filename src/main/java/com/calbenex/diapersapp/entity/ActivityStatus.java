/*
 * Diaper states paired with the integer codes they map to. Lookups go from an int code or from a
 * constant's name, and checks detect the stool and abnormal states. Both lookups fall back to
 * BLUETOOTH_OFF for anything they do not recognise.
 */
package com.calbenex.diapersapp.entity;

public enum  ActivityStatus {
    STATUS(-2),
    FLAG(-1),
    BLUETOOTH_OFF(0),
    NORMAL_DAY(1),
    NORMAL_NIGHT(2),
    CHANGE_DIAPER(3),
    NOT_INSTALL(4),
    URINE_LESS(5),
    URINE_MORE(6),
    SHIT(7) ;

    /**
     * getStatus(int) switches on literal numbers rather than reading this field, so a new constant
     * needs a case there too.
     */
    public int status;

    private ActivityStatus(int status) {
        this.status = status ;
    }

    /* 获取尿片状态 */
    public static ActivityStatus getStatus(int status){
        // Default for codes outside -2..7, e.g. getStatus(9) gives BLUETOOTH_OFF, the same as
        // getStatus(0).
        ActivityStatus retVal = BLUETOOTH_OFF ;

        switch (status){
            case -2:
                retVal = STATUS ;
                break;
            case -1:
                retVal = FLAG ;
                break;
            case 0:
                retVal = BLUETOOTH_OFF ;
                break;
            case 1:
                retVal = NORMAL_DAY ;
                break;
            case 2:
                retVal = NORMAL_NIGHT ;
                break;
            case 3:
                retVal = CHANGE_DIAPER ;
                break;
            case 4:
                retVal = NOT_INSTALL ;
                break;
            case 5:
                retVal = URINE_LESS ;
                break;
            case 6:
                retVal = URINE_MORE ;
                break;
            case 7:
                retVal = SHIT ;
                break;
        }
        return retVal ;
    }

    /* 判断是否便便状态 */
    public static boolean isShit(ActivityStatus status){
        // A null status compares unequal to SHIT and gives false.
        return status == SHIT ;
    }

    /* 判断尿片是否处于异常状态 */
    public static boolean isNotNormal(ActivityStatus status){
        if(status == null)
            return false ;

        // Only the two wet states and SHIT count as abnormal; CHANGE_DIAPER and NOT_INSTALL do
        // not.
        if(status == URINE_LESS || status == URINE_MORE || status == SHIT){
            return  true ;
        }else{
            return  false;
        }
    }

    /* 获取尿片状态 */
    public static ActivityStatus getStatus(String strStatus){
        // Unknown names fall back here; matching is exact and case-sensitive, so "shit" gives
        // BLUETOOTH_OFF.
        ActivityStatus retStatus = BLUETOOTH_OFF ;

        // A switch on a null String throws NullPointerException, so callers must pass a non-null
        // name.
        switch (strStatus){
            case "STATUS":
                retStatus = STATUS ;
                break ;
            case "FLAG":
                retStatus = FLAG ;
                break ;
            case "BLUETOOTH_OFF":
                retStatus = BLUETOOTH_OFF ;
                break ;
            case "NORMAL_DAY":
                retStatus = NORMAL_DAY ;
                break ;
            case "NORMAL_NIGHT":
                retStatus = NORMAL_NIGHT ;
                break ;
            case "CHANGE_DIAPER":
                retStatus = CHANGE_DIAPER ;
                break ;
            case "NOT_INSTALL":
                retStatus = NOT_INSTALL ;
                break ;
            case "URINE_LESS":
                retStatus = URINE_LESS ;
                break ;
            case "URINE_MORE":
                retStatus = URINE_MORE ;
                break ;
            case "SHIT":
                retStatus = SHIT ;
                break ;
        }

        return retStatus ;
    }
}
