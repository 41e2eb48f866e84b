/*
 * Holds a fixed table of ten languages as an enum-like class. Each entry has a numeric id, a
 * constant name, a display name written in its own script and a locale code. ENUM_VALUES lists
 * them in id order, so an id works as an index: ENUM_VALUES[3] is RUSSIAN with code "ru".
 */
package com.priveria.allcallrecorder.utils;

public final class LanguageEnum {

    public final int LANGUAGE_ID;
    public final String LANGUAGE_NAME;
    public final String LANGUAGE;
    public final String LANGUAGE_CODE;

    public static final LanguageEnum[] ENUM_VALUES;

    static {
        LanguageEnum SYSTEM_LANG = new LanguageEnum("SYSTEM_LANG", 0, "System Language", "");
        LanguageEnum ENGLISH = new LanguageEnum("ENGLISH", 1, "English", "en");
        LanguageEnum SPANISH = new LanguageEnum("SPANISH", 2, "ESPAÑOL", "es");
        LanguageEnum RUSSIAN = new LanguageEnum("RUSSIAN", 3, "РУССКИЙ", "ru");
        LanguageEnum FRENCH = new LanguageEnum("FRENCH", 4, "FRANCÉS", "fr");
        LanguageEnum GERMAN = new LanguageEnum("GERMAN", 5, "DEUTSCHE", "de");
        LanguageEnum ARABIC = new LanguageEnum("ARABIC", 6, "العربية", "ar");
        LanguageEnum THAI = new LanguageEnum("THAI", 7, "ภาษาไทย", "th");
        LanguageEnum HINDI = new LanguageEnum("HINDI", 8, "हिंदी", "hi");
        LanguageEnum PERSIAN = new LanguageEnum("PERSIAN", 9, "فارسی", "fa");

        ENUM_VALUES = new LanguageEnum[]{SYSTEM_LANG, ENGLISH, SPANISH, RUSSIAN, FRENCH, GERMAN, ARABIC, THAI, HINDI, PERSIAN};
    }

    /**
     * The constructor is private, so the entries built in the static block are the only instances.
     * The arguments come in the order name, id, display name, code.
     */
    private LanguageEnum(String name, int id, String language, String code) {
        LANGUAGE_ID = id;
        LANGUAGE_NAME = name;
        LANGUAGE = language;
        LANGUAGE_CODE = code;
    }

}
