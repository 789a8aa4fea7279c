/*
 * Pairs a name with a count. Both are set once in the constructor; with no setters, neither can
 * change afterwards.
 */
package com.renbevik.leju.share;

public final class NamedCount {
    private String name;
    private int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @return the count
     */
    public final int getCount() {
        return count;
    }
}
