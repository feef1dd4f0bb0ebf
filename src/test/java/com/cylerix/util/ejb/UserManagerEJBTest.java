/*
 * Tests UserManagerEJB as deployed by UserManagerShell, which binds a new RoleManager and a mail
 * session built from system properties on each deploy. Every test starts with ann in role admins
 * with password secret. The transaction test drives the bean's afterBegin, beforeCompletion and
 * afterCompletion callbacks directly, in the order the shell uses for begin, commit and rollback.
 */
package com.cylerix.util.ejb;

import static org.junit.jupiter.api.Assertions.*;

import com.cylerix.util.misc.PasswordGenerator;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import container.UserManagerShell;

import javax.ejb.CreateException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UserManagerEJBTest {
	private UserManagerEJB bean;

	@BeforeEach
	void deploy() throws Exception {
		// The properties must be set before deploy, because the shell builds the mail session from
		// them; the port is the one GreenMail's test setup listens on in mailsReminder.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		System.setProperty("mail.from", "admin@example.org");
		bean = UserManagerShell.deploy();
		bean.addUser("ann", "secret", "admins");
	}

	@Test
	void addsUserWithGivenPassword() throws Exception {
		assertTrue(bean.isUserInRole("ann", "admins"));
		assertEquals("secret", bean.getPassword("ann"));
	}

	@Test
	void addsUserWithGeneratedPassword() throws Exception {
		bean.addUser("bob", "users");
		assertTrue(bean.isUserInRole("bob", "users"));
		// A generated password is expected to be eight letters or digits.
		assertTrue(bean.getPassword("bob").matches("[a-zA-Z0-9]{8}"));
	}

	@Test
	void generatesPasswordOfAnyLength() {
		assertTrue(new String(PasswordGenerator.generatePassword(200)).matches("[a-zA-Z0-9]{200}"));
	}

	@Test
	void tellsWhetherUserExistsAndIsInRole() {
		assertTrue(bean.exists("ann"));
		assertFalse(bean.isUserInRole("ann", "users"));
	}

	@Test
	void changesPassword() throws Exception {
		bean.updateUser("ann", "changed");
		assertEquals("changed", bean.getPassword("ann"));
	}

	@Test
	void mailsReminder() throws Exception {
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		try {
			bean.addUser("bob@example.org", "pw", "users");
			assertTrue(bean.sendReminder("bob@example.org", "Your password", "Hello Bob"));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("bob@example.org", mail.getAllRecipients()[0].toString());
			assertEquals("Your password", mail.getSubject());
			// (?s) lets .* cross the line breaks between the greeting and the tab-separated
			// password line.
			assertTrue(GreenMailUtil.getBody(mail).matches("(?s)Hello Bob.*Password:\tpw\\s*"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	void existingUserIsLeftInItsRoleAndRefusedAnother() throws Exception {
		// Adding an existing user again in the same role keeps the first password; asking for
		// another role throws.
		bean.addUser("ann", "other", "admins");
		assertEquals("secret", bean.getPassword("ann"));
		CreateException e = assertThrows(CreateException.class, () -> bean.addUser("ann", "users"));
		assertEquals("ann does not belong to users", e.getMessage());
	}

	@Test
	void unknownUserAndNoRole() throws Exception {
		assertFalse(bean.exists("carl"));
		assertFalse(bean.isUserInRole("carl", "admins"));
		assertFalse(bean.isUserInRole("ann", null));
		assertNull(bean.getPassword("carl"));
		// An unknown user gets no reminder and false.
		assertFalse(bean.sendReminder("carl@example.org", "Your password", "Hello"));
	}

	@Test
	void tellsWhetherItAddedUser() throws Exception {
		assertTrue(bean.isUserAdded());
		// The added flag belongs to each bean, so a new deploy starts without it.
		assertFalse(UserManagerShell.deploy().isUserAdded());
	}

	@Test
	void rollbackRemovesOnlyUserAddedInItAndCommitKeepsIt() throws Exception {
		bean.afterBegin();
		bean.addUser("carl", "pw", "users");
		// Rollback skips beforeCompletion, as the shell's rollback command does.
		bean.afterCompletion(false);
		assertFalse(bean.exists("carl"));
		bean.afterBegin();
		bean.addUser("dan", "pw", "users");
		bean.beforeCompletion();
		bean.afterCompletion(true);
		assertTrue(bean.exists("dan"));
		bean.afterBegin();
		// Rollback must keep ann and dan, who existed before these transactions, and drop eve, who
		// was added inside one.
		bean.addUser("ann", "x", "admins");
		bean.afterCompletion(false);
		bean.afterBegin();
		bean.addUser("eve", "pw", "users");
		bean.addUser("dan", "x", "users");
		bean.afterCompletion(false);
		assertTrue(bean.exists("ann") && bean.exists("dan"));
		assertFalse(bean.exists("eve"));
	}
}
