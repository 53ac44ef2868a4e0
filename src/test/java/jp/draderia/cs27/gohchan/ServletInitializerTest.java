/*
 * Boots the application the way a servlet container deploys the war: ServletInitializer.onStartup
 * is called on a MockServletContext, and the test checks that the web application context it
 * registers holds the controller bean.
 */
package jp.draderia.cs27.gohchan;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import java.util.EventListener;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterRegistration;
import jakarta.servlet.Servlet;
import jakarta.servlet.ServletRegistration;

import jp.draderia.cs27.gohchan.controller.GohChanController;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

class ServletInitializerTest {

	@Test
	void warBootsTheApplicationInsideAServletContainer() throws Exception {
		// The container's part: it takes the servlet, filters and listener the application hands it.
		MockServletContext servletContext = new MockServletContext() {
			@Override
			public ServletRegistration.Dynamic addServlet(String name, Servlet servlet) {
				// Gives the caller a Mockito mock to configure, so no real container is needed.
				return mock(ServletRegistration.Dynamic.class);
			}

			@Override
			public FilterRegistration.Dynamic addFilter(String name, Filter filter) {
				return mock(FilterRegistration.Dynamic.class);
			}

			@Override
			public <T extends EventListener> void addListener(T listener) {
			}
		};
		// Spring reads servlet context init parameters as properties, so the booted application
		// gets its own H2 database.
		servletContext.addInitParameter("spring.datasource.url", "jdbc:h2:mem:war");
		new ServletInitializer().onStartup(servletContext);
		// Try-with-resources closes the booted context once the check is done.
		try (ConfigurableApplicationContext context = (ConfigurableApplicationContext) WebApplicationContextUtils
				.getRequiredWebApplicationContext(servletContext)) {
			// getBean throws if the controller is absent, so reaching the assertion already shows
			// the context was built.
			assertThat(context.getBean(GohChanController.class)).isNotNull();
		}
	}
}
