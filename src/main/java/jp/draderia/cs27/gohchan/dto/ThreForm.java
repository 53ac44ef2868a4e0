/*
 * Form for starting a thread: title and first comment must be non-blank, while name and email may
 * be empty.
 */
package jp.draderia.cs27.gohchan.dto;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ThreForm {
	@NotBlank
	private String title;
	private String name;
	private String email;
	@NotBlank
	private String comment;
}
