/*
 * Trims the name, splits it on runs of whitespace and keeps the first character of at most two
 * words; e.g. "  Ann  Lee Roe" gives "AL", and a null or blank name gives "".
 */
package unnamed;

/**
 * The letters of a letter avatar: the first letters of the first two words of a name.
 */
public final class AvatarLetters {
    private AvatarLetters() {}

    public static String fromName(String name) {
        final StringBuilder letters = new StringBuilder();
        if (name != null)
            for (String word : name.trim().split("\\s+"))
                if (!word.isEmpty() && letters.length() < 2)
                    letters.append(word.charAt(0));
        return letters.toString();
    }
}
