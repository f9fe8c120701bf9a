/*
 * Supplies fixed code-to-title dictionaries for genders, certificate types, relations,
 * verification methods and card types. Each is a list of DictionaryVo built on first request and
 * cached in a static field. The name lookups at the bottom map one code back to its title using
 * their own literals rather than reading the lists, so a code or title changed in a list must also
 * be changed in the matching lookup. Unknown codes give an empty string rather than null.
 */
package com.dallavan.baselib;

import com.dallavan.baselib.model.DictionaryVo;

import java.util.ArrayList;

/**
 * @描述 字典数据
 */
public class DictionaryHelper {
    /**
     * Each list field stays null until its getter first runs. After that every call returns the
     * same list instance, so an entry a caller adds or removes is seen by all later callers.
     */
    private static ArrayList<DictionaryVo> genders;
    private static ArrayList<DictionaryVo> certificates;
    private static ArrayList<DictionaryVo> reservedTypes;
    private static ArrayList<DictionaryVo> cardTypes;
    private static ArrayList<DictionaryVo> relations;

    /**
     * 获取性别
     */
    public static ArrayList<DictionaryVo> getGenders() {
        // The null check builds the list once; codes 1 and 2 here match the values getGenderName
        // accepts.
        if (genders == null) {
            genders = new ArrayList<>();
            DictionaryVo dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 1;
            dictionaryVo.title = "男";
            genders.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 2;
            dictionaryVo.title = "女";
            genders.add(dictionaryVo);
        }
        return genders;
    }

    /**
     * 获取证件类型
     */
    public static ArrayList<DictionaryVo> getCertificates() {
        // Codes 1 to 3 appear in the same order and with the same titles as the cases in
        // getCertificateName.
        if (certificates == null) {
            certificates = new ArrayList<>();
            DictionaryVo dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 1;
            dictionaryVo.title = "居民身份证";
            certificates.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 2;
            dictionaryVo.title = "军官证";
            certificates.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 3;
            dictionaryVo.title = "出生证明";
            certificates.add(dictionaryVo);
        }
        return certificates;
    }

    /**
     * 获取关系
     */
    public static ArrayList<DictionaryVo> getRelations() {
        // Seven entries with codes 1 to 7, matching the cases of getRelationName; list position
        // equals code minus one, so index 3 holds code 4.
        if (relations == null) {
            relations = new ArrayList<>();
            DictionaryVo dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 1;
            dictionaryVo.title = "父母";
            relations.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 2;
            dictionaryVo.title = "夫妻";
            relations.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 3;
            dictionaryVo.title = "子女";
            relations.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 4;
            dictionaryVo.title = "孙（女）或外孙（女）";
            relations.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 5;
            dictionaryVo.title = "祖父母或外祖父母";
            relations.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 6;
            dictionaryVo.title = "兄弟姐妹";
            relations.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 7;
            dictionaryVo.title = "其他";
            relations.add(dictionaryVo);
        }
        return relations;
    }

    /**
     * 获取认证方式
     */
    public static ArrayList<DictionaryVo> getReservedTypes() {
        // This class has no name lookup for these two codes, so a caller needing a title must
        // search this list by iid.
        if (reservedTypes == null) {
            reservedTypes = new ArrayList<>();
            DictionaryVo dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 1;
            dictionaryVo.title = "预留手机号";
            reservedTypes.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 2;
            dictionaryVo.title = "卡认证";
            reservedTypes.add(dictionaryVo);
        }
        return reservedTypes;
    }

    /**
     * 卡类型
     */
    public static ArrayList<DictionaryVo> getCardTypes() {
        if (cardTypes == null) {
            cardTypes = new ArrayList<>();
            DictionaryVo dictionaryVo = new DictionaryVo();
            // Card type codes start at 2, not 1, so position and code differ by two: index 0 holds
            // code 2 and index 1 holds code 3.
            dictionaryVo.iid = 2;
            dictionaryVo.title = "一卡通";
            cardTypes.add(dictionaryVo);

            dictionaryVo = new DictionaryVo();
            dictionaryVo.iid = 3;
            dictionaryVo.title = "医保(社保)卡";
            cardTypes.add(dictionaryVo);
        }
        return cardTypes;
    }

    /**
     * 获取性别名称
     */
    public static String getGenderName(int value) {
        // Starting from an empty string means any value other than 1 or 2, including 0 or
        // negatives, yields an empty name; for example getGenderName(3) returns an empty string.
        String name = "";
        if (value == 1) {
            name = "男";
        } else if (value == 2) {
            name = "女";
        }
        return name;
    }

    /**
     * 获取证件类型名称
     */
    public static String getCertificateName(int value) {
        String name = "";
        // With no default branch, a value outside 1 to 3 leaves the empty string in place.
        switch (value) {
            case 1:
                name = "居民身份证";
                break;
            case 2:
                name = "军官证";
                break;
            case 3:
                name = "出生证明";
                break;
        }
        return name;
    }

    /**
     * 获取关系名称
     */
    public static String getRelationName(int value) {
        String name = "";
        // Same pattern for codes 1 to 7; the relation "0" that UserPrefs.buildFamilyMember stores
        // would, once parsed to 0, match no case and map to an empty name.
        switch (value) {
            case 1:
                name = "父母";
                break;
            case 2:
                name = "夫妻";
                break;
            case 3:
                name = "子女";
                break;
            case 4:
                name = "孙（女）或外孙（女）";
                break;
            case 5:
                name = "祖父母或外祖父母";
                break;
            case 6:
                name = "兄弟姐妹";
                break;
            case 7:
                name = "其他";
                break;
        }
        return name;
    }
}
