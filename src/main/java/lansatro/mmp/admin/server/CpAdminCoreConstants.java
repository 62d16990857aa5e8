/*
 * Holds the logger name and a lazily built Spring context. getBean builds a
 * ClassPathXmlApplicationContext from appContextPath on its first call and reuses it afterwards.
 * As a result, setAppContextPath only takes effect before that first call, and
 * getApplicationContext returns null until then.
 */
package lansatro.mmp.admin.server;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CpAdminCoreConstants {

	public static final String LOGGER = "mmp";

	public static String appContextPath = "cpadmincore-context.xml";

	private static ApplicationContext applicationContext;

	public static Object getBean(String beanID) throws Exception {
		if (applicationContext == null) {
			applicationContext = new ClassPathXmlApplicationContext(
					new String[] { appContextPath });
		}

		return applicationContext.getBean(beanID);
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static void setAppContextPath(String appContextPath) {
		CpAdminCoreConstants.appContextPath = appContextPath;
	}
}
