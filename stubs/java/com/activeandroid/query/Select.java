/* Stand-in for the ActiveAndroid ORM (com.activeandroid): start of a SELECT query. */
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
