/*
 * Spring Data queries over stored responses, derived from the method names except for the native
 * one that fetches a thread's latest posts.
 */
package jp.draderia.cs27.gohchan.repository;

import java.util.Optional;

import jp.draderia.cs27.gohchan.entity.Res;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ResRepository extends CrudRepository<Res, Long> {

    Iterable<Res> findResByTid(Long tid);
    Optional<Res> findResByTidAndNumber(Long tid, int number);
    Iterable<Res> findResByTidAndNumberBetween(Long tid, int from, int to);
    /**
     * Returns at most num rows, newest posting time first; the service reverses them into reading
     * order.
     */
    @Query(
        value = "SELECT * FROM res r where r.tid= ?1 order by r.posted_at desc limit ?2",
        nativeQuery = true)
    Iterable<Res> findLatestRes(Long tid, int num);
    int countResByTid(Long tid);

}
