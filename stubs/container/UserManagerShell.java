// Stand-in for the EJB container that hosts UserManagerEJB: it binds the bean's JNDI resources, creates the bean,
// and plays its calls and transactions, one a line from standard input.
package container;

import com.cylerix.util.ejb.UserManager;
import com.cylerix.util.ejb.UserManagerEJB;
import com.evermind.security.RoleManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Session;

import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class UserManagerShell {
	public static UserManagerEJB deploy() throws Exception {
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		jndi.bind("java:comp/RoleManager", new RoleManager());
		jndi.bind("java:comp/env/mail/mailSession", Session.getInstance(System.getProperties()));
		UserManagerEJB bean = new UserManagerEJB();
		bean.setSessionContext(null); // the bean keeps its context but never reads it
		bean.ejbCreate();
		return bean;
	}

	public static void main(String[] args) throws Exception {
		UserManagerEJB bean = deploy();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		Pattern word = Pattern.compile("\"([^\"]*)\"|(\\S+)");
		for (String line; (line = in.readLine()) != null;) {
			List<String> words = new ArrayList<>();
			for (Matcher m = word.matcher(line); m.find();) {
				words.add(m.group(1) != null ? m.group(1) : m.group(2));
			}
			if (words.isEmpty()) {
				continue;
			}
			String name = words.remove(0);
			if (name.equals("begin")) {
				bean.afterBegin();
			} else if (name.equals("commit")) {
				bean.beforeCompletion();
				bean.afterCompletion(true);
			} else if (name.equals("rollback")) {
				bean.afterCompletion(false);
			} else {
				// Every word is passed as a String, so only calls whose parameters are all strings
				// can be played; a real container accepts whatever argument types the interface
				// declares.
				Class<?>[] types = new Class<?>[words.size()];
				Arrays.fill(types, String.class);
				Method method;
				try {
					UserManager.class.getDeclaredMethod(name, types);
					method = UserManagerEJB.class.getMethod(name, types);
				} catch (NoSuchMethodException e) {
					System.out.println("no UserManager call: " + line);
					continue;
				}
				try {
					System.out.println(method.invoke(bean, words.toArray()));
				} catch (InvocationTargetException e) {
					System.out.println(e.getCause());
				}
			}
		}
	}
}
