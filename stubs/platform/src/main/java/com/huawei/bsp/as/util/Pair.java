/*
 * Stand-in for the platform's mutable pair (com.huawei.bsp.as.util.Pair): first() and second() read the two
 * values, first(value) and second(value) set them.
 */
package com.huawei.bsp.as.util;

import java.util.Objects;

public class Pair<F, S> {
    private F first;

    private S second;

    public Pair() {
    }

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F first() {
        return first;
    }

    public S second() {
        return second;
    }

    public void first(F value) {
        this.first = value;
    }

    public void second(S value) {
        this.second = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
