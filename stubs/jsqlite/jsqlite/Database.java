// Stand-in for the jsqlite/spatialite binding (native, not served by any registry): runs real SQL through Android's SQLite on the same file; "%q" in SQL is filled with the quoted
// arguments; spatialite_create makes nothing spatial.
package jsqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    private SQLiteDatabase db;
    private long changes;

    public void open(String path, int mode) throws Exception {
        try {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        } catch (RuntimeException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void spatialite_create() throws Exception {
    }

    public void exec(String sql, Callback callback, String[] args) throws Exception {
        try {
            changes = db.compileStatement(fill(sql, args)).executeUpdateDelete();
        } catch (RuntimeException e) {
            throw new Exception(e.getMessage());
        }
    }

    public long changes() throws Exception {
        return changes;
    }

    public TableResult get_table(String sql) throws Exception {
        TableResult result = new TableResult();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
                result.rows.add(row);
            }
        } catch (RuntimeException e) {
            throw new Exception(e.getMessage());
        }
        return result;
    }

    public Stmt prepare(String sql) throws Exception {
        try {
            return new Stmt(db.rawQuery(sql, null));
        } catch (RuntimeException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void close() throws Exception {
        if (db != null) db.close();
        db = null;
    }

    private static String fill(String sql, String[] args) {
        if (args == null) return sql;
        StringBuilder out = new StringBuilder();
        int from = 0, next = 0;
        for (int at; (at = sql.indexOf("%q", from)) >= 0 && next < args.length; from = at + 2) {
            out.append(sql, from, at).append(args[next++].replace("'", "''"));
        }
        return out.append(sql.substring(from)).toString();
    }
}
