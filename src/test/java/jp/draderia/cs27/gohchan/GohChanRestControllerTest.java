/*
 * Drives the JSON API under /api/threads through MockMvc on an in-memory H2 database: thread
 * creation, response numbering and default names, board order and trimming, single-response reads,
 * and the exceptions for unknown ids. Every post goes through send, which pauses first so
 * timestamps differ. createThre and postRes build their JSON by string concatenation, so titles,
 * names and emails passed to them must not contain quotes. One test clears the table and writes
 * Thre rows straight through ThreRepository; the rest add threads and find them by tid.
 */
package jp.draderia.cs27.gohchan;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.draderia.cs27.gohchan.entity.Thre;
import jp.draderia.cs27.gohchan.exception.NoSuchResException;
import jp.draderia.cs27.gohchan.exception.NoSuchThreException;
import jp.draderia.cs27.gohchan.repository.ThreRepository;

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

	/**
	 * The name the server is expected to give a response posted with an empty or null name.
	 */
	private static final String DEFAULT_NAME = "名無しさん＠お腹いっぱい";

	@Autowired
	private MockMvc mvc;

	@Autowired
	private ThreRepository threRepo;

	private ResultActions send(String url, String json) throws Exception {
		// findLatestRes and the board order go by time to the millisecond: one post a millisecond.
		Thread.sleep(2);
		// Returns the ResultActions so each caller adds its own expectations.
		return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json));
	}

	private ResultActions create(String title) throws Exception {
		// Each thread made this way starts with comment first and an empty name and email.
		return send("/api/threads", "{\"title\":\"" + title + "\",\"name\":\"\",\"email\":\"\",\"comment\":\"first\"}");
	}

	private int createThre(String title) throws Exception {
		String body = create(title).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		// Reads back the tid the server assigned, from the JSON of the created thread.
		return JsonPath.read(body, "$.tid");
	}

	private ResultActions postRes(int tid, String name, String email) throws Exception {
		// A null name is sent as JSON null rather than a quoted string, so a missing name can be
		// tested as well as an empty one.
		String nameJson = name == null ? "null" : "\"" + name + "\"";
		return send("/api/threads/" + tid, "{\"name\":" + nameJson + ",\"email\":\"" + email + "\",\"comment\":\"hi\"}");
	}

	private List<Integer> boardTids() throws Exception {
		// The tids in board order: a smaller index means nearer the top.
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
		// A whitespace-only title fails @NotBlank; the next line does the same for an empty
		// comment, and the third for a response.
		send("/api/threads", "{\"title\":\" \",\"comment\":\"c\"}").andExpect(status().isBadRequest());
		send("/api/threads", "{\"title\":\"t\",\"comment\":\"\"}").andExpect(status().isBadRequest());
		send("/api/threads/" + createThre("blank"), "{\"comment\":\" \"}").andExpect(status().isBadRequest());
	}

	@Test
	void postResNumbersOnePastTheCountAndNamesTheNameless() throws Exception {
		int tid = createThre("numbering");
		// The creating post was response 1, so the next posts get 2 and 3, and the named one keeps
		// its name.
		postRes(tid, "alice", "").andExpect(jsonPath("$.number").value(2)).andExpect(jsonPath("$.name").value("alice"));
		postRes(tid, null, "").andExpect(jsonPath("$.number").value(3)).andExpect(jsonPath("$.name").value(DEFAULT_NAME))
				.andExpect(jsonPath("$.tid").value(tid));
		// numberOfRes matches the newest number, 3.
		mvc.perform(get("/api/threads/" + tid)).andExpect(jsonPath("$.numberOfRes").value(3));
	}

	@Test
	void concurrentPostsToOneThreadGetDistinctNumbers() throws Exception {
		int tid = createThre("race");
		// Ten posts race on one thread, each in its own pool thread.
		ExecutorService pool = Executors.newFixedThreadPool(10);
		List<Future<ResultActions>> posts = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			posts.add(pool.submit(() -> postRes(tid, "", "")));
		}
		for (Future<ResultActions> posted : posts) {
			// get waits for each post and rethrows if it failed, so a failure is not lost.
			posted.get().andExpect(status().isOk());
		}
		pool.shutdown();
		String body = mvc.perform(get("/api/threads/" + tid)).andReturn().getResponse().getContentAsString();
		List<Integer> numbers = JsonPath.read(body, "$.resList[*].number");
		// Eleven is the first response plus ten posts; a duplicate would mean two posts took the
		// same number.
		assertThat(numbers).hasSize(11).doesNotHaveDuplicates();
		// The count must match all eleven, so no increment was lost under the race.
		assertThat((int) JsonPath.read(body, "$.numberOfRes")).isEqualTo(11);
	}

	@Test
	void boardListsThreadsThatShareAnUpdatedAt() throws Exception {
		// Clears the table so the board holds only these 32 rows.
		threRepo.deleteAll();
		// 32 threads on three timestamps, in an order where a sort needs equal ones to compare as 0.
		for (char second : "01102121111110012002221222120211".toCharArray()) {
			// Each digit becomes that many seconds after the epoch, for example '2' gives new
			// Date(2000).
			Date at = new Date((second - '0') * 1000L);
			// A null tid lets the identity column assign one on save.
			threRepo.save(new Thre(null, "same time", 1, at, at));
		}
		mvc.perform(get("/api/threads"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$[0].updatedAt").value(containsString("00:00:02")));
	}

	@Test
	void boardIsNewestFirstAndSageKeepsThePlace() throws Exception {
		int older = createThre("older");
		int newer = createThre("newer");
		// The thread made later sits above the older one.
		assertThat(boardTids().indexOf(newer)).isLessThan(boardTids().indexOf(older));
		// A plain response bumps the older thread to the top.
		postRes(older, "", "");
		assertThat(boardTids().indexOf(older)).isLessThan(boardTids().indexOf(newer));
		String before = mvc.perform(get("/api/threads/" + newer)).andReturn().getResponse().getContentAsString();
		// With email sage the response is still counted, but updatedAt stays as before, so newer
		// stays below older.
		postRes(newer, "", "sage");
		mvc.perform(get("/api/threads/" + newer))
				.andExpect(jsonPath("$.numberOfRes").value(2))
				.andExpect(jsonPath("$.updatedAt").value((String) JsonPath.read(before, "$.updatedAt")));
		assertThat(boardTids().indexOf(older)).isLessThan(boardTids().indexOf(newer));
	}

	@Test
	void boardTrimsToTheLatestTenAndAppendsResponseOne() throws Exception {
		int tid = createThre("long");
		// Posts responses 2 to 12, giving twelve in all.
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
		// Reading one thread returns every response, not the board's trimmed list.
		mvc.perform(get("/api/threads/" + tid))
				.andExpect(jsonPath("$.title").value("read"))
				.andExpect(jsonPath("$.resList[*].number").value(contains(1, 2)));
	}

	@Test
	void readOneResponseByItsNumber() throws Exception {
		int tid = createThre("one");
		postRes(tid, "bob", "");
		// A response is addressed by its number within the thread, not by rid.
		mvc.perform(get("/api/threads/" + tid + "/2"))
				.andExpect(jsonPath("$.number").value(2))
				.andExpect(jsonPath("$.name").value("bob"));
	}

	@Test
	void unknownThreadOrNumberThrows() throws Exception {
		int tid = createThre("unknown");
		// MockMvc wraps the handler's exception, so the cause is checked; no test creates a thread
		// with tid Integer.MAX_VALUE.
		assertThatThrownBy(() -> postRes(Integer.MAX_VALUE, "", "")).hasCauseInstanceOf(NoSuchThreException.class);
		// Only response 1 exists in this thread, so number 2 is unknown.
		assertThatThrownBy(() -> mvc.perform(get("/api/threads/" + tid + "/2"))).hasCauseInstanceOf(NoSuchResException.class);
	}
}
