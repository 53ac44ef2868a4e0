/*
 * Exposes the same thread and response operations as JSON under /api, binding request bodies as
 * forms and returning service results directly. Creating a thread or posting a response replaces a
 * missing or empty name with the default before the service stores it.
 */
package jp.draderia.cs27.gohchan.controller;

import java.util.List;

import jp.draderia.cs27.gohchan.dto.ResForm;
import jp.draderia.cs27.gohchan.dto.ThreDto;
import jp.draderia.cs27.gohchan.dto.ThreForm;
import jp.draderia.cs27.gohchan.entity.Res;
import jp.draderia.cs27.gohchan.service.GohChanService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class GohChanRestController {
    
    @Autowired
    private GohChanService gs;

    private static final String DEFAULT_NAME = "名無しさん＠お腹いっぱい";

    @PostMapping("/threads")
    public ThreDto createThre(@RequestBody @Validated ThreForm form) {
        String name = form.getName();
        if(name == null || name.equals("")) {
            form.setName(DEFAULT_NAME);
        }
        return gs.createThread(form);
    }

    @PostMapping("/threads/{tid}")
    public Res postRes(@PathVariable Long tid, @RequestBody @Validated ResForm form) {
        String name = form.getName();
        if(name == null || name.equals("")) {
            form.setName(DEFAULT_NAME);
        }
        // Throws NoSuchThreException from the service when tid names no thread.
        return gs.postRes(tid, form);
    }

    @GetMapping("/threads")
    public List<ThreDto> getAllThreTitles() {
        // Each listed thread carries its ten latest responses, plus response 1 when it has more
        // than ten, with the most recently updated thread first.
        return gs.getAllThreTitles(10);
    }

    @GetMapping("/threads/{tid}")
    public ThreDto getThre(@PathVariable Long tid) {
        return gs.getThre(tid);
    }

    @GetMapping("/threads/{tid}/{num}")
    public Res getRes(@PathVariable Long tid, @PathVariable int num) {
        // num is the response number within the thread; an absent one ends in NoSuchResException
        // from the service.
        return gs.getResByNumber(tid, num);
    }

}
