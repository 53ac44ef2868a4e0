/*
 * Carries one thread's columns together with a caller-chosen list of its responses, for the board
 * and thread pages and the JSON API.
 */
package jp.draderia.cs27.gohchan.dto;

import java.util.Date;
import java.util.List;

import jp.draderia.cs27.gohchan.entity.Res;
import jp.draderia.cs27.gohchan.entity.Thre;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A thread with the responses chosen for display, in the order given.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ThreDto {
	private Long tid;
	private String title;
	private int numberOfRes;
	private Date createdAt;
	private Date updatedAt;
	private List<Res> resList;

	/**
	 * Copies each Thre field in constructor order and attaches resList as given, so the caller
	 * decides which responses appear and in what order.
	 */
	public static ThreDto build(Thre thre, List<Res> resList) {
		return new ThreDto(thre.getTid(), thre.getTitle(), thre.getNumberOfRes(), thre.getCreatedAt(),
				thre.getUpdatedAt(), resList);
	}
}
