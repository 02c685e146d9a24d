// Stand-in for the jsqlite/spatialite binding (native, not served by any registry): a prepared query stepped row by row.
package jsqlite;

import android.database.Cursor;

public class Stmt {
    private final Cursor cursor;

    Stmt(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean step() throws Exception {
        return cursor.moveToNext();
    }

    public Object column(int index) throws Exception {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            case Cursor.FIELD_TYPE_NULL:
                return null;
            default:
                return cursor.getString(index);
        }
    }

    public void close() throws Exception {
        cursor.close();
    }
}
