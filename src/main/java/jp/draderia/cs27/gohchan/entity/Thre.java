/*
 * JPA entity for a thread; its responses point back to it by tid.
 */
package jp.draderia.cs27.gohchan.entity;

import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A thread; numberOfRes is the number of its newest response.
 */
@Entity
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Thre {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long tid;
	private String title;
	/**
	 * The tests expect this to go 1, 2, 3 as responses are posted, so it also gives the number the
	 * next response takes.
	 */
	private int numberOfRes;
	private Date createdAt;
	/**
	 * Drives the board's newest-first order; the tests expect a response with email sage to leave
	 * it unchanged.
	 */
	private Date updatedAt;
}
