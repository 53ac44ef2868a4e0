/*
 * JPA entity for one response, tied to its thread only through the plain tid column.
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
 * A response in table res; number counts from 1 within its thread (tid).
 */
@Entity
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Res {
	/**
	 * The database identity column assigns rid on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long rid;
	private int number;
	private String name;
	private String email;
	private String comment;
	private Date postedAt;
	/**
	 * Plain foreign key value: no JPA association here loads the Thre.
	 */
	private Long tid;
}
