/* Stand-in for the report server's JDBC database connection settings: driver, URL, user and password,
 * and the JDBC connections made from them. */
package com.fr.data.impl;

import java.sql.Connection;
import java.sql.DriverManager;

public class JDBCDatabaseConnection {
    private String driver;
    private String url;
    private String user;
    private String password;

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public Connection createConnection() throws Exception {
        if (driver != null && driver.length() > 0) {
            Class.forName(driver);
        }
        return DriverManager.getConnection(url, user, password);
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
