/*
 * Drives the HTML pages through MockMvc against an in-memory H2 database: creating threads from
 * the board form, posting from the thread page, refusing blank comments, and choosing shown
 * responses by the path argument. Assertions read both the rendered HTML and the model left on the
 * ModelAndView. Tests add rows without clearing the table, so each finds its own thread by its
 * tid, or by its title at the top of the board.
 */
package jp.draderia.cs27.gohchan;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;

import jp.draderia.cs27.gohchan.dto.ThreDto;
import jp.draderia.cs27.gohchan.entity.Res;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Overrides the datasource URL so this test context runs on an in-memory H2 database.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:gohchan")
@AutoConfigureMockMvc
class GohChanControllerTest {

	@Autowired
	private MockMvc mvc;

	/**
	 * Returns the named model attribute, or null if the model has no such name.
	 */
	private Object model(MvcResult result, String name) {
		return result.getModelAndView().getModel().get(name);
	}

	private List<Integer> numbers(MvcResult result) {
		// Casts the thread model to ThreDto and lists the number of each shown response in display
		// order.
		return ((ThreDto) model(result, "thre")).getResList().stream().map(Res::getNumber).toList();
	}

	/** Creates a thread from the board's form and gives its tid, read off the top of the board. */
	private long createThre(String title) throws Exception {
		// The board's order and findLatestRes go by time to the millisecond: one post a millisecond.
		Thread.sleep(2);
		MvcResult result = mvc.perform(post("/read").param("title", title).param("name", "")
				.param("email", "").param("comment", "first of " + title))
				.andExpect(view().name("board")).andReturn();
		// Index 0 must be the new thread: the pause before posting gives it a later timestamp than
		// any earlier thread.
		ThreDto top = ((List<ThreDto>) model(result, "threList")).get(0);
		assertThat(top.getTitle()).isEqualTo(title);
		return top.getTid();
	}

	private MvcResult postRes(long tid, String email, String comment) throws Exception {
		// Same pause as in createThre, so two responses never share a millisecond.
		Thread.sleep(2);
		// No expectations here, so callers can check either a 400 or a rendered page.
		return mvc.perform(post("/read/" + tid).param("name", "").param("email", email).param("comment", comment))
				.andReturn();
	}

	@Test
	void boardShowsThreadsWithLinksAndTheForm() throws Exception {
		// The board must show the title, the first comment, a link to the thread's all page, and
		// the form that posts back to /read.
		long tid = createThre("板のスレ");
		mvc.perform(get("/read")).andExpect(view().name("board"))
				.andExpect(content().string(containsString("板のスレ")))
				.andExpect(content().string(containsString("first of 板のスレ")))
				.andExpect(content().string(containsString("href=\"/read/" + tid + "/all\"")))
				.andExpect(content().string(containsString("action=\"/read\"")));
	}

	@Test
	void newThreadFromTheBoardComesOnTop() throws Exception {
		// createThre checks that the board it is shown holds the new thread on top.
		createThre("older");
		// This call fails its own top-of-board check if older still comes first.
		createThre("newer");
	}

	@Test
	void responseFromTheThreadPageShowsTheLatest() throws Exception {
		long tid = createThre("respond");
		MvcResult result = postRes(tid, "", "my answer");
		assertThat(result.getModelAndView().getViewName()).isEqualTo("thread");
		// The first response is number 1, so the posted one is 2, and the page lists both.
		assertThat(numbers(result)).containsExactly(1, 2);
		// The blank name is shown as the default name.
		assertThat(result.getResponse().getContentAsString()).contains("my answer", "名無しさん＠お腹いっぱい",
				"action=\"/read/" + tid + "\"");
	}

	@Test
	void blankCommentIsRefused() throws Exception {
		long tid = createThre("blank");
		// A whitespace-only comment fails @NotBlank and gives 400; the board form is refused the
		// same way for an empty comment.
		assertThat(postRes(tid, "", " ").getResponse().getStatus()).isEqualTo(400);
		mvc.perform(post("/read").param("title", "t").param("comment", "")).andExpect(status().isBadRequest());
	}

	@Test
	void threadPageChoosesResponsesByArg() throws Exception {
		long tid = createThre("args");
		// Posts responses 2 to 6, so the thread holds six in all.
		for (int i = 2; i <= 6; i++) {
			postRes(tid, "", "res " + i);
		}
		// A range is inclusive at both ends, so 2-4 gives 2, 3 and 4.
		assertThat(numbers(mvc.perform(get("/read/" + tid + "/2-4")).andReturn())).containsExactly(2, 3, 4);
		// A range whose start is past its end selects nothing.
		assertThat(numbers(mvc.perform(get("/read/" + tid + "/4-2")).andReturn())).isEmpty();
		// A missing start counts from 1, so -3 gives 1 to 3.
		assertThat(numbers(mvc.perform(get("/read/" + tid + "/-3")).andReturn())).containsExactly(1, 2, 3);
		// l2 gives the last two, 5 and 6, then appends response 1.
		assertThat(numbers(mvc.perform(get("/read/" + tid + "/l2")).andReturn())).containsExactly(5, 6, 1);
		MvcResult all = mvc.perform(get("/read/" + tid + "/all")).andExpect(view().name("thread")).andReturn();
		assertThat(numbers(all)).containsExactly(1, 2, 3, 4, 5, 6);
		// The all page also shows the title as a heading and links back to the board.
		assertThat(all.getResponse().getContentAsString()).contains("<h1>args</h1>", "res 6", "href=\"/read\"");
	}
}
