/*
 * Each constant keeps a lowercase string in value, set by its constructor; reordering the
 * constants changes their ordinals.
 */
package app.types;

/**
 * Who may watch a new broadcast: everyone, the members of one group, or chosen users. The order
 * is relied on by the pre-broadcast audience label (0 public, 1 group, 2 users).
 */
public enum AudienceType {

    toPublic("public"),
    toGroup("group"),
    users("users");

    public String value = "";

    AudienceType(String value) {
        this.value = value;
    }
}
