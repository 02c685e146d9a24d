// Stand-in for the jsqlite/spatialite binding (native, not served by any registry): its checked error.
package jsqlite;

public class Exception extends java.lang.Exception {
    public Exception(String message) {
        super(message);
    }
}
