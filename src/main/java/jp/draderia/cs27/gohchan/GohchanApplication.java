/*
 * Starts the Spring Boot application, which scans this package and its subpackages for components.
 */
package jp.draderia.cs27.gohchan;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class GohchanApplication {
	public static void main(String[] args) {
		SpringApplication.run(GohchanApplication.class, args);
	}
}
