package app.types;

public enum Language {

    english("en"),
    indonesia("id"), arabic("ar"), french("fr"), german("de"),
    other("");

    public String code = "";

    Language(String code) {
        this.code = code;
    }


    /**
     * Switching on a null code throws NullPointerException. Since other is shared, each unknown
     * code overwrites the one stored by the previous call.
     */
    public static Language fromCode(String code) {

        switch (code) {
            case "en":
                return english;
            case "id":
                return indonesia;
            case "ar":
                return arabic;
            case "fr":
                return french;
            case "de":
                return german;
        }
        // unknown codes are kept on the shared "other" constant
        other.code = code;
        return other;
    }
}
