/*
 * Decides whether a web request may open the template or templates it names, returning a
 * PrivilegeVote. filter hands the whole decision to a registered TemplateControlFilterProcessor
 * when one exists. Otherwise it resolves the user's authentication and passes it to
 * filterByAuthentication, which checks either the single reportlet or formlet parameter or every
 * entry of the reportlets JSON array through access. access matches the normalized template path
 * against the user's role template privileges, testing the view or write flag according to op. A
 * refused vote gets a second chance through the session's no-check hyperlink record in
 * isHyperLinkNoCheck.
 */
package com.fr.fs.privilege.auth;

import com.fr.data.NetworkHelper;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.AuthenticationHelper;
import com.fr.general.FRLogger;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.TemplateControlFilterProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AuthorityControlFilter extends BasePrivilegeFilter {

	@Override
	public PrivilegeVote filter(HttpServletRequest request) {
		// Without an extra class manager the method returns null instead of a vote.
		ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider)StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
		if (extraClassManager == null) {
			return null;
		}
		
		// A registered processor's result is cast to a vote and replaces every check below.
		TemplateControlFilterProcessor processor = (TemplateControlFilterProcessor) extraClassManager.getSingle("TemplateControlFilterProcessor");
		if (processor != null) {
			return (PrivilegeVote) processor.filter(request);
		}

		FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(request);
		if (auth == null) {
			// When no authentication is found, cookies are processed and the lookup is repeated
			// once. Any failure is swallowed and auth stays null, which the checks below treat as
			// not logged in.
			try {
				AuthenticationHelper.dealCookie(request, null);
				auth = FSAuthenticationManager.exAuth4FineServer(request);
			} catch (Exception ignored) {
			}
		}
		PrivilegeVote vote = filterByAuthentication(request, auth);
		// Only refused votes go on to the hyperlink check, so a granted vote is returned
		// unchanged.
		if (!vote.isPermitted()) {
			return isHyperLinkNoCheck(request, auth);
		}

		return vote;
	}

	public PrivilegeVote filterByAuthentication(HttpServletRequest request, FSAuthentication auth){

        // reportlet wins over formlet. If both are absent, the batch parameter reportlets is
        // checked instead.
        String reportlet = NetworkHelper.getHTTPRequestParameter(request, "reportlet");
		if (reportlet == null) {
			reportlet = NetworkHelper.getHTTPRequestParameter(request, "formlet");
		}
        // checkType selects which flag access tests: 2 means write, 0 means page.
        int checkType = createCheckType(request);
		if (reportlet == null) {
			boolean isChecked = true;
			try {
				String reportlets = NetworkHelper.getHTTPRequestParameter(request, "reportlets");
				// With no template name and no reportlets value, the result is an authentication
				// error whatever auth holds.
				if (StringUtils.isEmpty(reportlets)) {
					return PrivilegeVoteImpls.MP_AUTH_ERROR;
				}
				isChecked = hasReportletsPrivilege(auth, checkType, reportlets);
			} catch (JSONException e) {
				isChecked = false;
				FRLogger.getLogger().error(e.getMessage());
			}
			if (isChecked) {
				return PrivilegeVoteImpls.SUCCESS;
			}
			// The refusal separates a missing login (MP_AUTH_ERROR) from a logged-in user who
			// lacks the role privilege (MP_ROLE_ERROR).
			return auth == null ? PrivilegeVoteImpls.MP_AUTH_ERROR : PrivilegeVoteImpls.MP_ROLE_ERROR;
		}
		return access(auth, reportlet, checkType);
	}

	/**
	 * Every reportlet or formlet value in every object must pass access, and other keys are
	 * ignored. The first refused entry returns false, and an empty array returns true. For
	 * example, [{"reportlet":"a.cpt"},{"formlet":"b.frm"}] needs both a.cpt and b.frm to be
	 * granted.
	 */
	private boolean hasReportletsPrivilege(FSAuthentication auth, int checkType, String reportlets) throws JSONException {
		JSONArray jsonArray = new JSONArray(reportlets);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Iterator it = jsonObject.keys();
			while (it.hasNext()) {
				String key = (String)it.next();
				Object value = jsonObject.get(key);
				if ("reportlet".equals(key) || "formlet".equals(key)) {
					if (!access(auth, String.valueOf(value), checkType).isPermitted()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Passes the request when the session's no-check record lists the template and checkAlive
	 * gives a positive time for this user, op and template that is no older than getTimeout(). An
	 * older time gives MP_AUTH_TIMEOUT, and anything else rebuilds the refusal from auth alone.
	 */
	protected PrivilegeVote isHyperLinkNoCheck(HttpServletRequest request, FSAuthentication auth) {
        String reportlet = NetworkHelper.getHTTPRequestParameter(request, "reportlet");
		if (reportlet == null) {
			reportlet = NetworkHelper.getHTTPRequestParameter(request, "formlet");
		}
        // getSession(true) creates a session if none exists, so the attribute lookup always has a
        // session to read.
        HttpSession session = request.getSession(true);
        NoCheckHyperLinkSessionAttribute hyperLinkInfo = (NoCheckHyperLinkSessionAttribute) session.getAttribute("fr_nocheck_hyperlinkinfo");

        if (hyperLinkInfo != null && hyperLinkInfo.isOneOfTheHyperlinks(reportlet)) {
            String username = (String) session.getAttribute("fr_username");
            long time = hyperLinkInfo.checkAlive(username, NetworkHelper.getHTTPRequestParameter(request, "op"), reportlet);

            if (time > 0) {
                // With a 2000 ms timeout, a time recorded 2500 ms ago gives MP_AUTH_TIMEOUT and
                // one recorded 1500 ms ago gives SUCCESS.
                if (System.currentTimeMillis() - time > this.getTimeout()) {
                    return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
                }
                return PrivilegeVoteImpls.SUCCESS;
            }
        }
		if (auth != null) {
			return PrivilegeVoteImpls.MP_ROLE_ERROR;
		}
		return PrivilegeVoteImpls.MP_AUTH_ERROR;
	}

	// 填报和表单请求检查填报权限(2)，其余检查查看权限(0)
	private static int createCheckType(HttpServletRequest request) {
		// A failure while reading op leaves it null, which gives check type 0. The comparison
		// ignores case, so "WRITE" also gives 2.
		String op = null;
		try {
			op = NetworkHelper.getHTTPRequestParameter(request, "op");
		} catch (Exception ignored) {

		}
		return "write".equalsIgnoreCase(op) || "form".equalsIgnoreCase(op) ? 2 : 0;
	}
	
	/**
	 * A null auth is an authentication error, and the super manager passes without any lookup. For
	 * anyone else, a privilege grants when its page flag (checkType 0) or write flag (checkType 2)
	 * equals exactly 1. Any other checkType never grants.
	 */
	private PrivilegeVote access(FSAuthentication auth, String reportlet, int checkType) {
		if (auth == null) {
			return PrivilegeVoteImpls.MP_AUTH_ERROR;
		}
		long userID = auth.getUserInfo().getId();
		if(userID == UserControl.getInstance().getSuperManagerID()){
			return PrivilegeVoteImpls.SUCCESS;
		}
		// If loading the privileges throws, the empty set stays and the result is MP_ROLE_ERROR.
		Set privileges = new HashSet();
		try {
			privileges = UserControl.getInstance().getAllTemplatePrivileges(userID);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		for (Iterator it = privileges.iterator(); it.hasNext(); ) {
			RoleTemplatePrivilege privilege = (RoleTemplatePrivilege) it.next();
			reportlet = normalizePath(reportlet);
			// Appending "/" stops a privilege on "sales" from matching "salesx/a.cpt", while
			// "sales/a.cpt" still matches. A flag of 2 does not grant.
			if (reportlet.equals(privilege.getPath()) || reportlet.startsWith(privilege.getPath() + "/")) {
				switch (checkType) {
					case 0:
						if (privilege.getPage() == 1L) {
							return PrivilegeVoteImpls.SUCCESS;
						}
						break;
					case 2:
						if (privilege.getWrite() == 1L) {
							return PrivilegeVoteImpls.SUCCESS;
						}
						break;
					default: {
					}
				}
			}
		}
		return PrivilegeVoteImpls.MP_ROLE_ERROR;
	}

	// 模板路径按"/"(或"\\")分段, 略去空段与".", ".."退回上一段; 越出reportlets的".."留在路径里, 不与任何权限路径相符
	private static String normalizePath(String reportlet) {
		// For example, "\a\.\b\..\c.cpt" becomes "a/c.cpt", and "a/../../x.cpt" becomes
		// "../x.cpt".
		LinkedList<String> names = new LinkedList<String>();
		for (String name : reportlet.replace('\\', '/').split("/")) {
			// A kept ".." is never popped, so "../../x" keeps both leading segments.
			if ("..".equals(name) && !names.isEmpty() && !"..".equals(names.getLast())) {
				names.removeLast();
			} else if (name.length() > 0 && !".".equals(name)) {
				names.add(name);
			}
		}
		StringBuilder path = new StringBuilder();
		for (String name : names) {
			// Segments are joined with no leading or trailing slash. Input made only of slashes or
			// dots gives an empty string.
			path.append(path.length() == 0 ? "" : "/").append(name);
		}
		return path.toString();
	}

	@Override
	public int getID() {
		// Filter identifier 1. DigitalSignPrivilegeFilter uses 2.
		return 1;
	}
}
