package jp.draderia.cs27.gohchan;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;

import jp.draderia.cs27.gohchan.exception.NoSuchResException;
import jp.draderia.cs27.gohchan.exception.NoSuchThreException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import com.jayway.jsonpath.JsonPath;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:gohchan")
@AutoConfigureMockMvc
class GohChanRestControllerTest {

	private static final String DEFAULT_NAME = "名無しさん＠お腹いっぱい";

	@Autowired
	private MockMvc mvc;

	private ResultActions send(String url, String json) throws Exception {
		// findLatestRes and the board order go by time to the millisecond: one post a millisecond.
		Thread.sleep(2);
		return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json));
	}

	private ResultActions create(String title) throws Exception {
		return send("/api/threads", "{\"title\":\"" + title + "\",\"name\":\"\",\"email\":\"\",\"comment\":\"first\"}");
	}

	private int createThre(String title) throws Exception {
		String body = create(title).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return JsonPath.read(body, "$.tid");
	}

	private ResultActions postRes(int tid, String name, String email) throws Exception {
		String nameJson = name == null ? "null" : "\"" + name + "\"";
		return send("/api/threads/" + tid, "{\"name\":" + nameJson + ",\"email\":\"" + email + "\",\"comment\":\"hi\"}");
	}

	private List<Integer> boardTids() throws Exception {
		return JsonPath.read(mvc.perform(get("/api/threads")).andReturn().getResponse().getContentAsString(), "$[*].tid");
	}

	@Test
	void createThreadHoldsResponseOneWithTheDefaultName() throws Exception {
		create("t")
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.title").value("t"))
				.andExpect(jsonPath("$.numberOfRes").value(1))
				.andExpect(jsonPath("$.resList[0].number").value(1))
				.andExpect(jsonPath("$.resList[0].name").value(DEFAULT_NAME))
				.andExpect(jsonPath("$.resList[0].comment").value("first"));
	}

	@Test
	void blankTitleOrCommentIsRefused() throws Exception {
		send("/api/threads", "{\"title\":\" \",\"comment\":\"c\"}").andExpect(status().isBadRequest());
		send("/api/threads", "{\"title\":\"t\",\"comment\":\"\"}").andExpect(status().isBadRequest());
		send("/api/threads/" + createThre("blank"), "{\"comment\":\" \"}").andExpect(status().isBadRequest());
	}

	@Test
	void postResNumbersOnePastTheCountAndNamesTheNameless() throws Exception {
		int tid = createThre("numbering");
		postRes(tid, "alice", "").andExpect(jsonPath("$.number").value(2)).andExpect(jsonPath("$.name").value("alice"));
		postRes(tid, null, "").andExpect(jsonPath("$.number").value(3)).andExpect(jsonPath("$.name").value(DEFAULT_NAME))
				.andExpect(jsonPath("$.tid").value(tid));
		mvc.perform(get("/api/threads/" + tid)).andExpect(jsonPath("$.numberOfRes").value(3));
	}

	@Test
	void boardIsNewestFirstAndSageKeepsThePlace() throws Exception {
		int older = createThre("older");
		int newer = createThre("newer");
		assertThat(boardTids().indexOf(newer)).isLessThan(boardTids().indexOf(older));
		postRes(older, "", "");
		assertThat(boardTids().indexOf(older)).isLessThan(boardTids().indexOf(newer));
		String before = mvc.perform(get("/api/threads/" + newer)).andReturn().getResponse().getContentAsString();
		postRes(newer, "", "sage");
		mvc.perform(get("/api/threads/" + newer))
				.andExpect(jsonPath("$.numberOfRes").value(2))
				.andExpect(jsonPath("$.updatedAt").value((String) JsonPath.read(before, "$.updatedAt")));
		assertThat(boardTids().indexOf(older)).isLessThan(boardTids().indexOf(newer));
	}

	@Test
	void boardTrimsToTheLatestTenAndAppendsResponseOne() throws Exception {
		int tid = createThre("long");
		for (int i = 2; i <= 12; i++) {
			postRes(tid, "", "");
		}
		mvc.perform(get("/api/threads"))
				.andExpect(jsonPath("$[?(@.tid == " + tid + ")].resList[*].number")
						.value(contains(3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1)));
	}

	@Test
	void readThreadGivesEveryResponse() throws Exception {
		int tid = createThre("read");
		postRes(tid, "", "");
		mvc.perform(get("/api/threads/" + tid))
				.andExpect(jsonPath("$.title").value("read"))
				.andExpect(jsonPath("$.resList[*].number").value(contains(1, 2)));
	}

	@Test
	void readOneResponseByItsNumber() throws Exception {
		int tid = createThre("one");
		postRes(tid, "bob", "");
		mvc.perform(get("/api/threads/" + tid + "/2"))
				.andExpect(jsonPath("$.number").value(2))
				.andExpect(jsonPath("$.name").value("bob"));
	}

	@Test
	void unknownThreadOrNumberThrows() throws Exception {
		int tid = createThre("unknown");
		assertThatThrownBy(() -> postRes(Integer.MAX_VALUE, "", "")).hasCauseInstanceOf(NoSuchThreException.class);
		assertThatThrownBy(() -> mvc.perform(get("/api/threads/" + tid + "/2"))).hasCauseInstanceOf(NoSuchResException.class);
	}
}
