/*
 * Form bound when posting a response to a thread; only the comment must be non-blank.
 */
package jp.draderia.cs27.gohchan.dto;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ResForm {
	private String name;
	private String email;
	@NotBlank
	private String comment;
}
