/*
 * Lists the family relations a user can have to a baby. Each relation has a numeric index, a
 * Chinese label and an English tag. Lookups by index or by Chinese label return Default when
 * nothing matches. Display names come from the string array relation_name, read at the position
 * given by index.
 */
package com.calbenex.diapersapp.entity;

import android.content.Context;

import com.calbenex.diapersapp.R;

public enum Relation {

	Mother(0, "妈妈","mother"),
	Father(1, "爸爸","father"),
	PGrandfather(2, "爷爷","pgrandfather"),
	PGrandmother(3, "奶奶","pgrandmother"),
	MGrandfather(4, "外公","mgrandfather"),
	MGrandmother(5, "外婆","mgrandmother"),
	Uncle(6, "叔叔","uncle"),
	Aunt(7, "阿姨","aunt"),
	Brother(8, "哥哥","brother"),
	Sister(9, "姐姐","sister"),
    Babysitter(10,"保姆","babysister"),
	Others(11, "其他","others"),
	/**
	 * Default has index 12 and an empty label, and the lookups use it as the fallback.
	 */
	Default(12, "","default");

	int index;
	String info;
    String enInfo;

	Relation(int index, String info,String enInfo) {
		this.index = index;
		this.info = info;
        this.enInfo = enInfo;
	}

	/**
	 * Maps 0 to 11 onto the matching constants; any other value, including 12 or a negative
	 * number, falls through to Default. For example, getRelation(4) gives MGrandfather and
	 * getRelation(99) gives Default.
	 */
	public static Relation getRelation(int index) {
		Relation reRelation = Default;
		switch (index) {
		case 0:
			reRelation = Mother;
			break;
		case 1:
			reRelation = Father;
			break;
		case 2:
			reRelation = PGrandfather;
			break;
		case 3:
			reRelation = PGrandmother;
			break;
		case 4:
			reRelation = MGrandfather;
			break;
        case 5:
            reRelation = MGrandmother;
            break;
        case 6:
            reRelation = Uncle;
            break;
        case 7:
            reRelation = Aunt;
            break;
        case 8:
            reRelation = Brother;
            break;
        case 9:
            reRelation = Sister;
            break;
        case 10:
            reRelation = Babysitter;
            break;
        case 11:
            reRelation = Others;
            break;
        default:
			break;
		}
		return reRelation;
	}

	/**
	 * Compares only against the Chinese info label, never enInfo, so getRelation("mother") gives
	 * Default. A null argument throws a NullPointerException, because equals is called on it.
	 */
	public static Relation getRelation(String info) {

        Relation reRelation=Default;

		if(info.equals(Mother.info)){
            reRelation=Mother;
		}else if(info.equals(Father.info)){
            reRelation=Father;
		}else if(info.equals(PGrandfather.info)){
            reRelation=PGrandfather;
		}else if(info.equals(PGrandmother.info)){
            reRelation=PGrandmother;
		}else if(info.equals(MGrandfather.info)){
            reRelation=MGrandfather;
		}else if(info.equals(MGrandmother.info)){
            reRelation=MGrandmother;
		}else if(info.equals(Uncle.info)){
            reRelation=Uncle;
		}else if(info.equals(Aunt.info)){
            reRelation=Aunt;
		}else if(info.equals(Brother.info)){
            reRelation=Brother;
		}else if(info.equals(Sister.info)){
            reRelation=Sister;
		}else if(info.equals(Babysitter.info)){
            reRelation=Babysitter;
		}else if(info.equals(Others.info)){
            reRelation=Others;
		}
		return reRelation;
	}

	/**
	 * Returns the same value as relation.getString(context). It gives "" when the array is too
	 * short for the index; for example, Default at index 12 needs 13 entries.
	 */
	public static String getRelation(Context context, Relation relation) {
		String[] nameList = context.getResources().getStringArray(R.array.relation_name);
		if (relation.index<nameList.length){
		return nameList[relation.index];
		}else{
			return "";
		}
	}
	
	public String getInfo() {
		return info;
	}
	
	public int getIndex() {
		return index;
	}

    public String getEnInfo() {
        return enInfo;
    }

	/**
	 * The index selects the array entry, so the order of relation_name must follow the order of
	 * the indexes.
	 */
	public String getString(Context context) {
		String[] nameList = context.getResources().getStringArray(R.array.relation_name);
		if (index<nameList.length){
			return nameList[index];
			}else{
				return "";
			}
	}
}
