/*
 * Session bean that keeps user accounts in the container's role manager and mails users their
 * credentials through a mail session. Both the role manager and the mail session are looked up by
 * JNDI on each call. Every change to the role manager is followed by store() to persist it.
 * Creating an account records its username and sets userAdded. As a SessionSynchronization bean,
 * afterBegin clears that flag at each transaction start. If the transaction rolls back,
 * afterCompletion deletes the recorded account, so the new user does not survive.
 */
package com.cylerix.util.ejb;

import com.evermind.security.RoleManager;
import com.evermind.security.User;
import com.cylerix.util.misc.PasswordGenerator;

import java.io.IOException;
import java.security.Principal;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class UserManagerEJB implements SessionBean,SessionSynchronization{
	private SessionContext context;
	/**
	 * Name of the account this instance last created; removeUser deletes this name, not one passed
	 * by a caller.
	 */
	private String username;
	boolean userAdded;

	public boolean isUserAdded() {
		return userAdded;
	}

	public String getPassword(String username) throws NoSuchMethodException {
		RoleManager roleManager = getRoleManager();
		// Assumes the role manager returns User instances; an unknown name yields null.
		User user = (User)roleManager.getPrincipal(username);
		if (user != null) {
			return user.getPassword();
		} else {
			return null;
		}
	}

	public void addUser(String username, String role) throws CreateException {
		String password = new String(PasswordGenerator.generatePassword(8));
		addUser(username, password, role);
	}

	public void addUser(String username, String password, String role) throws CreateException {
		RoleManager roleManager = getRoleManager();
		Principal principal = roleManager.getPrincipal(username);
		// An existing account is never changed or re-created. If it already holds the role, the
		// call returns quietly; otherwise it throws CreateException. In both cases userAdded stays
		// unchanged.
		if (principal != null) {
			if (!roleManager.isPrincipalInRole(principal, role)) {
				throw new CreateException(username+" does not belong to "+role);
			}
		} else {
			// Recorded before creation so rollback cleanup can find the account.
			this.username=username;
			try {
				principal = roleManager.createPrincipal(username, password);
				roleManager.addToRole(principal, role);
				roleManager.store();
				// Set only after store succeeds. A failure in createPrincipal, addToRole or store
				// becomes a CreateException carrying the original message.
				this.userAdded = true;
			} catch (Exception e) {
				throw new CreateException(e.getMessage());
			}
		}
	}

	public boolean exists(String username) {
		RoleManager roleManager = getRoleManager();
		Principal principal = roleManager.getPrincipal(username);
		if (principal == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The username doubles as the e-mail address, so a malformed one raises AddressException. An
	 * unknown user, or a NoSuchMethodException from getPassword, returns false. The body is the
	 * message, then a Username line, a blank line and a Password line, each with a tab after the
	 * label.
	 */
	public boolean sendReminder(String username, String title, String message)	throws AddressException {
		if (exists(username)) {
			try {
				InternetAddress to = new InternetAddress(username);
				String password = getPassword(username);
				String forTemplate = message+"\nUsername:\t"+username+'\n';
				forTemplate += "\nPassword:\t"+password+'\n';
				sendMail(to, title, forTemplate);
			} catch (NoSuchMethodException e) {
				return false;
			}

		} else {
			return false;
		}
		return true;
	}

	public boolean isUserInRole(String username, String role) {
		RoleManager roleManager = getRoleManager();
		Principal p = roleManager.getPrincipal(username);
		// A null role or an unknown user gives false without asking the role manager.
		if (p != null && role != null) {
			return roleManager.isPrincipalInRole(p, role);
		} else {
			return false;
		}
	}

	public void updateUser(String username, String password) {
		try {
			RoleManager roleManager = getRoleManager();
			// Expects the account to exist. A storage IOException is rethrown as EJBException.
			User user = (User)roleManager.getPrincipal(username);
			user.setPassword(password);
			roleManager.store();
		} catch (IOException e) {
			throw new EJBException(e);
		}
	}

	/**
	 * Removes the account named by this.username and persists the removal at once.
	 */
	private final void removeUser() {
		RoleManager roleManager = getRoleManager();
		Principal principal = roleManager.getPrincipal(this.username);
		roleManager.remove(principal);
		try {
			roleManager.store();
		} catch (IOException e) {
			throw new EJBException(e);
		}
	}

	/**
	 * Getter for property userAdded.
	 * @return Value of property userAdded.
	 */
	public boolean getUserAdded() {
		return this.userAdded;
	}

	public void ejbCreate() throws CreateException {
	}

	public void setSessionContext(SessionContext sessionContext) {
		this.context = sessionContext;
	}

	public void ejbRemove() {
	}
	public void ejbActivate() {
	}
	public void ejbPassivate() {
	}

	public void beforeCompletion() {
	}
	public void afterBegin() {
		// Clears userAdded so the rollback check only sees accounts created in this transaction.
		init();
	}
	public void afterCompletion(boolean successfull) {
		// A rollback after a successful addUser undoes the account creation.
		if (!successfull) {
			if (userAdded) {
				removeUser();
			}
		}
	}

	private final RoleManager getRoleManager() {
		try {
			// A naming failure becomes an EJBException.
			Context cntx = new InitialContext();
			return (RoleManager)cntx.lookup("java:comp/RoleManager");
		} catch (NamingException e) {
			throw new EJBException(e);
		}
	}

	public void sendMail(InternetAddress to, String subject, String template) {
		try {
			Context context = new InitialContext();
			// Any naming or messaging error is rethrown as EJBException, so callers never see
			// checked mail exceptions.
			Session s = (Session)context.lookup("java:comp/env/mail/mailSession");
			Message msg = new MimeMessage(s);
			msg.setRecipient(Message.RecipientType.TO, to);
			msg.setSubject(subject);
			msg.setText(template);
			Transport.send(msg);
		} catch (NamingException ne) {
			throw new EJBException(ne);
		} catch (MessagingException me) {
			throw new EJBException(me);
		}
	}

	private final void init() {
		this.userAdded = false;

	}

	public UserManagerEJB() {
		init();
	}
}
