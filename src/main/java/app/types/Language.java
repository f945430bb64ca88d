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
     * Switching on a null code throws NullPointerException. Every unknown code gives the shared
     * other, whose code stays "".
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
        // unknown codes share the "other" constant, which is left as it is
        return other;
    }
}
