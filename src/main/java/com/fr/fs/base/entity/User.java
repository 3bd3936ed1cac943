/*
 * Persisted platform user with profile fields and two JSON views. The public view holds the id,
 * names, mobile and email, and the personal view extends it with birthday, sex and work phone.
 * Identity is the id inherited from DAOBean alone, so a user built with new User(id) equals any
 * loaded user with that id. The password is stored here but written to neither JSON view.
 */
package com.fr.fs.base.entity;

import java.util.Date;
import java.util.Set;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A platform user. Two users are equal when they have the same id.
 */
public class User extends DAOBean {

    private String username;
    private String password;
    private String realname;
    private String mobile;
    private String email;
    private Date birthday;
    private boolean male;
    private String workphone;
    private Set roles;
    private Set jobs;
    private Set favoriteNodeSet;

    public User() {
    }

    /**
     * Sets only the id, which is all that equals and hashCode need for lookups.
     */
    public User(long id) {
        this.id = id;
    }

    public User(String username, String password, String realname, Date birthday, boolean male,
                String mobile, String workphone, String email) {
        this.username = username;
        this.password = password;
        this.realname = realname;
        this.birthday = birthday;
        this.male = male;
        this.mobile = mobile;
        this.workphone = workphone;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getBirthday() {
        return birthday;
    }

    public boolean isMale() {
        return male;
    }

    public String getWorkphone() {
        return workphone;
    }

    /**
     * What anyone may see of the user: id, user name, real name, mobile and email.
     */
    public JSONObject createUnEditInfoJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("username", username);
        jo.put("realname", realname);
        jo.put("mobile", mobile);
        jo.put("email", email);
        return jo;
    }

    /**
     * The user's own editable details: the above with birthday, sex and work phone.
     */
    public JSONObject createEditInfoJSONConfig() throws JSONException {
        // Starts from the public view, so both views use the same keys for the shared fields.
        JSONObject jo = createUnEditInfoJSONConfig();
        // The birthday goes out as epoch milliseconds, or as JSON null when unset.
        jo.put("birthday", birthday == null ? null : Long.valueOf(birthday.getTime()));
        jo.put("male", male);
        jo.put("workphone", workphone);
        return jo;
    }

    public boolean equals(Object obj) {
        return obj instanceof User && ((User) obj).getId() == getId();
    }

    public int hashCode() {
        // Folds the high 32 bits of the long id into the low ones, the same mixing Long.hashCode
        // uses. For example, id 5 gives 5 and id 2^32 gives 1.
        return (int) (getId() ^ (getId() >>> 32));
    }
}
