// Stand-in for xUtils 2 (not served by any registry): a query on one entity's table, values kept
// apart as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Values are kept as bound SQL arguments here, while xUtils writes them into the WHERE text; this
 * stub also has no and, limit or offset.
 */
public class Selector {
    final Class<?> entityType;
    final StringBuilder where = new StringBuilder();
    final List<Object> args = new ArrayList<>();
    String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        return append("", column, op, value);
    }

    public Selector or(String column, String op, Object value) {
        return append(" OR ", column, op, value);
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = "\"" + column + "\"" + (desc ? " DESC" : "");
        return this;
    }

    private Selector append(String joiner, String column, String op, Object value) {
        if (where.length() > 0) where.append(joiner);
        where.append('"').append(column).append('"');
        if (value == null) {
            where.append("=".equals(op) || "is".equalsIgnoreCase(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(' ').append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    public String getWhere() {
        return where.toString();
    }

    public List<Object> getArgs() {
        return args;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public Class<?> getEntityType() {
        return entityType;
    }
}
