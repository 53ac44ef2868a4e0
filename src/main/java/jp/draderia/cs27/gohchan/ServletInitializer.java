/*
 * Lets an external servlet container start the application, handing the Spring Boot builder the
 * same configuration class that main runs.
 */
package jp.draderia.cs27.gohchan;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

public class ServletInitializer extends SpringBootServletInitializer {
	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(GohchanApplication.class);
	}
}
