/*
 * Wraps one JDBC connection to PostgreSQL and runs raw SQL strings on it. connect must run first,
 * since both exec methods use the connection it stores.
 */
package simone.core.icv;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PostgresHelper {
    private final String host;
    private final String dbName;
    private final String user;
    private final String password;
    private Connection connection;

    public PostgresHelper(String host, String dbName, String user, String password) {
        this.host = host;
        this.dbName = dbName;
        this.user = user;
        this.password = password;
    }

    public boolean connect() throws SQLException {
        // The URL is host and dbName joined with nothing between, so host must carry the full JDBC
        // prefix and separator. isValid waits up to five seconds.
        connection = DriverManager.getConnection(host + dbName, user, password);
        return connection.isValid(5);
    }

    //Cada consulta con su propio Statement: main consulta mientras recorre otro ResultSet
    public ResultSet execQuery(String query) throws SQLException {
        return connection.createStatement().executeQuery(query);
    }

    public int execUpdate(String query) throws SQLException {
        return connection.createStatement().executeUpdate(query);
    }
}
