/*
 * Drives the report servlet's fs_manager commands over HTTP through ServerTestSupport: logins, the
 * privilege checks in front of gethsqlpv and exportVisitorInfo, the database settings answer and
 * the access record queries. A platform user can log in only once a root session has saved
 * template privilege type 1 through auth_saveTemplatePrivilege, so each test that needs one does
 * that first. The visitor test writes rows straight into the record tables over a JDBC connection
 * from DBRecordManager and reads them back through the servlet.
 */
package com.fr.fs.web.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.record.DBRecordManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Login and the current user, the database info (gethsqlpv), the access records shown (getVisitorInfo) and exported (exportVisitorInfo), through the servlet. */
public class FSManagerServiceTest extends ServerTestSupport {

    @Test
    public void loginAndCurrentUser() throws Exception {
        addUser("v5user", "p1");
        assertEquals("401 Login refused", login("admin", "wrong"));
        // With no session cookie the command answers 500 No Privilege rather than 401.
        assertEquals("500 No Privilege", call(null, "op", "fs_manager", "cmd", "gethsqlpv"));
        // a platform user gets in only under the role filter
        assertEquals("401 Login refused", login("v5user", "p1"));
        String root = login("admin", "admin");
        assertEquals("200 success", call(root, "op", "fs_set", "cmd", "auth_saveTemplatePrivilege", "rType", "1"));
        assertEquals("401 Login refused", login("v5user", "wrong"));
        String u1 = login("v5user", "p1");
        // On success login returns the cookie's name=value pair.
        assertTrue(u1.startsWith("JSESSIONID"));
        assertEquals("500 No Privilege", call(u1, "op", "fs_manager", "cmd", "gethsqlpv"));
        // The user lacks the privilege for gethsqlpv yet gets 404 here, so an unknown command is
        // answered before any privilege check.
        assertEquals("404 No command nosuch for op fs_manager", call(u1, "op", "fs_manager", "cmd", "nosuch"));
    }

    @Test
    public void hsqlSettingsOnlyUnderControlType0() throws Exception {
        String root = login("admin", "admin");
        // Under the shipped settings the answer holds only encrypt 0.
        assertEquals("200 {\"encrypt\":0}", call(root, "op", "fs_manager", "cmd", "gethsqlpv"));
        // fsconfig.xml is rewritten with data control type 1 and a new Env is set on the same
        // folder before the next call, which then answers an empty object.
        Files.write(new File(env, "resources/fsconfig.xml").toPath(), "<fsconfig><UerDataControl type=\"1\"/></fsconfig>".getBytes("UTF-8"));
        FRContext.setCurrentEnv(new Env(env.getAbsolutePath()));
        assertEquals("200 {}", call(root, "op", "fs_manager", "cmd", "gethsqlpv"));
    }

    @Test
    public void visitorRecordsInRangeCountedAndExported() throws Exception {
        Connection con = DBRecordManager.getDB().createConnection();
        // Three rows fall on 1 and 2 March; the c.cpt row on 3 March lies after the end day.
        record(con, "fr_exerecord", "a/b.cpt", "2026-03-01 10:00:00", 1, "v5user");
        record(con, "fr_exerecord", "a/b.cpt", "2026-03-02 23:00:00", 1, "nobody");
        record(con, "fr_exprecord", "a/b.cpt", "2026-03-02 12:00:00", 2, "v5user");
        record(con, "fr_ptrecord", "c.cpt", "2026-03-03 09:30:00", 3, "v5user");
        con.close();
        addUser("v5user", "p1");
        String root = login("admin", "admin");
        // the end day counts whole; a user known to the platform shows as realname(username)
        String info = call(root, "op", "fs_manager", "cmd", "getVisitorInfo", "startTime", "2026-03-01", "endTime", "2026-03-02");
        // The JSON follows the four characters "200 ".
        assertTrue(info, info.startsWith("200 "));
        assertEquals(3, new org.json.JSONObject(info.substring(4)).getJSONArray("infos").length());
        assertTrue(info, info.contains("\"username\":\"User One(v5user)\"") && info.contains("\"username\":\"(nobody)\""));
        // The two type 1 rows of a/b.cpt show as one entry with times 2, while the type 2 row
        // stays on its own.
        assertTrue(info, info.contains("{\"path\":\"a/b.cpt\",\"times\":2,\"templateName\":\"b.cpt\",\"opType\":1}"));
        assertTrue(info, info.contains("{\"path\":\"a/b.cpt\",\"times\":1,\"templateName\":\"b.cpt\",\"opType\":2}"));
        assertTrue(info, !info.contains("c.cpt"));
        // With only a start day the c.cpt row is in; each line is path, user, type, time, ended by
        // CRLF.
        assertEquals("200 a/b.cpt,v5user,1,2026-03-01 10:00:00.0\r\na/b.cpt,nobody,1,2026-03-02 23:00:00.0\r\na/b.cpt,v5user,2,2026-03-02 12:00:00.0\r\nc.cpt,v5user,3,2026-03-03 09:30:00.0\r\n",
                call(root, "op", "fs_manager", "cmd", "exportVisitorInfo", "startTime", "2026-03-01"));
        // with no end day today's records count too
        con = DBRecordManager.getDB().createConnection();
        // Timestamp.toString gives the form that Timestamp.valueOf in record parses back.
        record(con, "fr_ptrecord", "d.cpt", new Timestamp(System.currentTimeMillis()).toString(), 3, "v5user");
        con.close();
        info = call(root, "op", "fs_manager", "cmd", "getVisitorInfo");
        assertTrue(info, info.contains("\"path\":\"d.cpt\""));
        // only the root manager exports
        call(root, "op", "fs_set", "cmd", "auth_saveTemplatePrivilege", "rType", "1");
        // Even after type 1 the logged-in platform user gets No Privilege for the export.
        assertEquals("500 No Privilege", call(login("v5user", "p1"), "op", "fs_manager", "cmd", "exportVisitorInfo"));
    }

    private static void record(Connection con, String table, String path, String time, int type, String user) throws Exception {
        PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " (tname, logtime, type, ip, userrole, username) VALUES (?, ?, ?, ?, ?, ?)");
        ps.setString(1, path);
        ps.setTimestamp(2, Timestamp.valueOf(time));
        ps.setInt(3, type);
        ps.setString(4, "127.0.0.1");
        ps.setString(5, "r");
        ps.setString(6, user);
        ps.executeUpdate();
        ps.close();
    }
}
