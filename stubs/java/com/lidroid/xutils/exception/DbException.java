// Stand-in for xUtils' DbException: a database call that failed (unchecked here).
package com.lidroid.xutils.exception;

public class DbException extends RuntimeException {
    public DbException(Throwable cause) {
        super(cause);
    }
}
