/*
 * Connection settings (server URL, database name, user and password) used to open the PostgreSQL
 * connection.
 */
package simone.core.icv;

public class DbContract {
    public static final String HOST = "jdbc:postgresql://localhost:5432/";
    public static final String DB_NAME = "simonedb_qa";
    public static final String USERNAME = "postgres";
    public static final String PASSWORD = "<DB_PASSWORD>";
}
