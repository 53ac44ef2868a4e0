/*
 * Serves the HTML board under /read: GET lists threads, POST creates a thread or appends a
 * response, and a path argument picks which responses of a thread to show. Each handler fills the
 * Model and returns a view name. The posting handlers fall back to a default poster name, then
 * render the board or the thread directly within the same request.
 */
package jp.draderia.cs27.gohchan.controller;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.draderia.cs27.gohchan.dto.ResForm;
import jp.draderia.cs27.gohchan.dto.ThreDto;
import jp.draderia.cs27.gohchan.dto.ThreForm;
import jp.draderia.cs27.gohchan.service.GohChanService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/read")
public class GohChanController {

	@Autowired
	private GohChanService gs;

	private static String DEFAULT_NAME = "名無しさん＠お腹いっぱい";

	@GetMapping("")
	public String showBoard(Model model) {
		List<ThreDto> threList = gs.getAllThreTitles(10);
		model.addAttribute("threList", threList);
		return "board";
	}

	@PostMapping("")
	public String postThre(@ModelAttribute("threForm") @Validated ThreForm form, Model model) {
		String name = form.getName();
		// A missing or empty name becomes DEFAULT_NAME before the service stores it.
		if (name == null || name.equals("")) {
			form.setName(DEFAULT_NAME);
		}
		gs.createThread(form);
		return showBoard(model);
	}

	@PostMapping("/{tid}")
	public String postRes(@ModelAttribute("resForm") @Validated ResForm form, @PathVariable Long tid, Model model) {
		String name = form.getName();
		if (name == null || name.equals("")) {
			form.setName(DEFAULT_NAME);
		}
		gs.postRes(tid, form);
		// After posting, shows the thread as for l10: the ten latest responses plus response 1.
		return showThread(tid, "l10", model);
	}

	@GetMapping("/{tid}/{arg}")
	public String showThread(@PathVariable Long tid, @PathVariable String arg, Model model) {
		ThreDto thre = null;
		Pattern p = null;
		// Example: "3-7" shows responses 3 to 7, "-5" shows 1 to 5, "l5" the five latest, and
		// anything else the whole thread.
		if (arg.matches("\\d+-\\d+")) { // 01-05
			p = Pattern.compile("(\\d+)-(\\d+)");
			Matcher m = p.matcher(arg);
			// matches() must run before group(), which throws IllegalStateException otherwise;
			// digit runs too large for int make parseInt throw NumberFormatException.
			m.matches();
			int from = Integer.parseInt(m.group(1));
			int to = Integer.parseInt(m.group(2));
			thre = gs.getThreWithResBetween(tid, from, to);
		} else if (arg.matches("-\\d+")) { // -05
			p = Pattern.compile("-(\\d+)");
			Matcher m = p.matcher(arg);
			m.matches();
			int from = 1;
			int to = Integer.parseInt(m.group(1));
			thre = gs.getThreWithResBetween(tid, from, to);
		} else if (arg.matches("l\\d+")) { // l05
			p = Pattern.compile("l(\\d+)");
			Matcher m = p.matcher(arg);
			m.matches();
			int num = Integer.parseInt(m.group(1));
			thre = gs.getThreWithResLatest(tid, num);
		} else {
			thre = gs.getThre(tid);
		}
		model.addAttribute("thre", thre);
		return "thread";
	}
}
