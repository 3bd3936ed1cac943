package com.fr.fs.privilege.auth;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.web.service.ServerTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.TreeMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The template allocation of custom roles: a custom role's template privileges set by paths, bubbled up and sunk down. */
public class AuthorityRoleDBDAOManagerTest extends ServerTestSupport {

    protected void beforeStart() throws Exception {
        for (String name : new String[]{"a/b.cpt", "a/c.cpt", "a/s/t.cpt", "ab/x.cpt", "d/e.cpt"}) {
            File file = new File(env, "reportlets/" + name);
            file.getParentFile().mkdirs();
            new FileOutputStream(file).close();
        }
    }

    @Test
    public void allocationByPaths() throws Exception {
        CustomRole role = new CustomRole();
        role.setRolename("r2");
        CustomRoleControl.getInstance().addCustomRole(role);

        // view on one template: its folder gets part (2) of it; design on a folder sinks to its templates
        AuthorityRoleDBDAOManager.updateOrAddAuthorityRole("r2", new String[]{"a/b.cpt"}, new String[0], new String[]{"d"});
        assertEquals("{a=200, a/b.cpt=100, d=111, d/e.cpt=111}", text(AuthorityRoleDBDAOManager.getAuthorityAllocation("r2")));

        // every entry of folder a viewable: the folder gets all (1) of it, write on a/s's one template all of a/s; the old allocation goes
        AuthorityRoleDBDAOManager.updateOrAddAuthorityRole("r2", new String[]{"a/b.cpt", "a/c.cpt", "a/s"}, new String[]{"a/s/t.cpt"}, new String[0]);
        assertEquals("{a=120, a/b.cpt=100, a/c.cpt=100, a/s=110, a/s/t.cpt=110}", text(AuthorityRoleDBDAOManager.getAuthorityAllocation("r2")));

        // the entries of sibling folder ab are not a's: a keeps part of it
        AuthorityRoleDBDAOManager.updateOrAddAuthorityRole("r2", new String[]{"ab", "a/b.cpt", "a/c.cpt"}, new String[0], new String[0]);
        assertEquals("{a=200, a/b.cpt=100, a/c.cpt=100, ab=100, ab/x.cpt=100}", text(AuthorityRoleDBDAOManager.getAuthorityAllocation("r2")));

        AuthorityRoleDBDAOManager.changeAuthorityRoleName("r2", "r3");
        assertNull(AuthorityRoleDBDAOManager.getAuthorityAllocation("r2"));
        assertEquals(5, AuthorityRoleDBDAOManager.getAuthorityAllocation("r3").size());

        AuthorityRoleDBDAOManager.removeAuthorityRole("r3");
        assertEquals("{}", text(FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getTemplatePrivileges(role.getId())));
        AuthorityRoleDBDAOManager.updateOrAddAuthorityRole("r3", new String[]{"d"}, new String[0], new String[0]);
        AuthorityRoleDBDAOManager.removeAllAuthorityRole();
        assertEquals("{}", text(FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getTemplatePrivileges(role.getId())));
    }

    /** path=page write design, sorted by path. */
    private static String text(Collection<RoleTemplatePrivilege> privileges) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (RoleTemplatePrivilege p : privileges) {
            map.put(p.getPath(), "" + p.getPage() + p.getWrite() + p.getDesign());
        }
        return map.toString();
    }
}
