/*
 * Holds the board's logic over two repositories: threads and their numbered responses, linked by
 * tid. Posting reads the thread under a write lock, numbers the response from the current count,
 * and updates the thread's count and timestamp in one transaction. Reads build ThreDto views from
 * a thread plus a chosen slice of its responses.
 */
package jp.draderia.cs27.gohchan.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.draderia.cs27.gohchan.dto.ResForm;
import jp.draderia.cs27.gohchan.dto.ThreDto;
import jp.draderia.cs27.gohchan.dto.ThreForm;
import jp.draderia.cs27.gohchan.entity.Res;
import jp.draderia.cs27.gohchan.entity.Thre;
import jp.draderia.cs27.gohchan.exception.NoSuchResException;
import jp.draderia.cs27.gohchan.exception.NoSuchThreException;
import jp.draderia.cs27.gohchan.repository.ResRepository;
import jp.draderia.cs27.gohchan.repository.ThreRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GohChanService {

    @Autowired
    private ThreRepository threRepo;
    @Autowired
    private ResRepository resRepo;

    @Transactional
    public ThreDto createThread(ThreForm form) {
        Date now = new Date();
        // The thread is saved first because the response is built with the tid that save returns;
        // the same time now goes to both.
        Thre thre = threRepo.save(new Thre(null, form.getTitle(), 1, now, now));
        Res res = resRepo.save(new Res(null, 1, form.getName(), form.getEmail(), form.getComment(), now, thre.getTid()));
        ArrayList<Res> list = new ArrayList<>();
        list.add(res);
        return ThreDto.build(thre, list);
    }

    @Transactional
    public Res postRes(Long tid, ResForm form) {
        // findByTid takes the pessimistic write lock, unlike the findById used by the reads; a
        // missing thread throws NoSuchThreException and nothing is saved.
        Thre thre = threRepo.findByTid(tid).orElseThrow(() -> new NoSuchThreException());
        Date now = new Date();
        Res res = new Res();
        res.setName(form.getName());
        res.setEmail(form.getEmail());
        res.setComment(form.getComment());
        res.setTid(thre.getTid());
        res.setPostedAt(now);
        // Numbers come from the current count; the thread row stays locked until commit, so
        // concurrent posts to one thread count one after another.
        int number = resRepo.countResByTid(tid) + 1;
        res.setNumber(number);
        thre.setNumberOfRes(number);
        // A "sage" email leaves updatedAt unchanged, so the thread keeps its place in
        // getAllThreTitles, which sorts by it.
        if(!"sage".equals(res.getEmail())) {
            thre.setUpdatedAt(now);
        }
        threRepo.save(thre);
        return resRepo.save(res);
    }
    
    public List<Thre> getAllThres() {
        ArrayList<Thre> list = new ArrayList<>();
        for(Thre t : threRepo.findAll()) {
            list.add(t);
        }
        return list;
    }

    public List<ThreDto> getAllThreTitles(int numberOfRes) {
        ArrayList<ThreDto> list = new ArrayList<>();
        for(Thre t : threRepo.findAll()) {
            // Costs a thread lookup, a latest-responses query and a count for each thread.
            list.add(getThreWithResLatest(t.getTid(), numberOfRes));
        }
        // Newest updatedAt first; threads with equal timestamps keep their order.
        list.sort((first, second) -> second.getUpdatedAt().compareTo(first.getUpdatedAt()));
        return list;
    }

    public ThreDto getThre(Long tid) {
        Thre thre = threRepo.findById(tid).orElseThrow(() -> new NoSuchThreException());
        ArrayList<Res> list = new ArrayList<>();
        for(Res r : resRepo.findResByTid(tid)) {
            list.add(r);
        }
        return ThreDto.build(thre, list);
    }

    public ThreDto getThreWithResBetween(Long tid, int from, int to) {
        Thre thre = threRepo.findById(tid).orElseThrow(() -> new NoSuchThreException());
        LinkedList<Res> list = new LinkedList<>();
        // Bounds are inclusive: from 3 to 7 gives responses 3 to 7, while from greater than to
        // gives an empty list.
        for(Res r : resRepo.findResByTidAndNumberBetween(tid, from, to)) {
            list.add(r);
        }
        return ThreDto.build(thre, list);
    }

    public ThreDto getThreWithResLatest(Long tid, int num) {
        Thre thre = threRepo.findById(tid).orElseThrow(() -> new NoSuchThreException());
        LinkedList<Res> list = new LinkedList<>();
        for(Res r : resRepo.findLatestRes(tid, num)) {
            // The query returns newest first, so addFirst reverses it into oldest-first order.
            list.addFirst(r);
        }
        // Example: 25 responses and num 10 give the ten latest, then response 1 appended at the
        // end; with num 25 or more, the query already returns every response.
        if(num < resRepo.countResByTid(tid)) {
            list.add(resRepo.findResByTidAndNumber(tid, 1).get());
        }
        return ThreDto.build(thre, list);
    }

    public Res getResByNumber(Long tid, int number) {
        // A thread with no response of that number throws NoSuchResException.
        return resRepo.findResByTidAndNumber(tid, number).orElseThrow(() -> new NoSuchResException());
    }
}
