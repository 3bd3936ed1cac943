/*
 * The basic privilege filter (ID 0): a template request passes when a user is logged in, or when
 * the session's no-check hyperlinks name the template and are still alive. The other filters
 * extend it and keep its XML, its clone and its hyperlink check.
 */
package com.fr.fs.privilege.auth;

import com.fr.data.NetworkHelper;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class BasePrivilegeFilter implements PrivilegeFilter {

	private static final long serialVersionUID = 1L;

	/** How long no-check hyperlinks stay alive, in milliseconds. */
	private static final long HYPERLINK_TIMEOUT = 30 * 60 * 1000L;

	@Override
	public void init4Server() {
	}

	@Override
	public PrivilegeVote filter(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("fr_username") != null) {
			return PrivilegeVoteImpls.SUCCESS;
		}
		return isHyperLinkNoCheck(request);
	}

	protected PrivilegeVote isHyperLinkNoCheck(HttpServletRequest request) {
		String reportlet = NetworkHelper.getHTTPRequestParameter(request, "reportlet");
		if (reportlet == null) {
			reportlet = NetworkHelper.getHTTPRequestParameter(request, "formlet");
		}
		HttpSession session = request.getSession(false);
		if (session == null) {
			return PrivilegeVoteImpls.MP_AUTH_ERROR;
		}
		NoCheckHyperLinkSessionAttribute hyperLinkInfo = (NoCheckHyperLinkSessionAttribute) session.getAttribute("fr_nocheck_hyperlinkinfo");
		if (hyperLinkInfo != null && hyperLinkInfo.isOneOfTheHyperlinks(reportlet)) {
			String username = (String) session.getAttribute("fr_username");
			long time = hyperLinkInfo.checkAlive(username, NetworkHelper.getHTTPRequestParameter(request, "op"), reportlet);
			if (time > 0) {
				if (System.currentTimeMillis() - time > getTimeout()) {
					return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
				}
				return PrivilegeVoteImpls.SUCCESS;
			}
		}
		return PrivilegeVoteImpls.MP_AUTH_ERROR;
	}

	protected long getTimeout() {
		return HYPERLINK_TIMEOUT;
	}

	@Override
	public int getID() {
		return 0;
	}

	@Override
	public void readXML(XMLableReader reader) {
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
