/* Stand-in for the ActiveAndroid ORM (com.activeandroid): start of a DELETE query. */
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
