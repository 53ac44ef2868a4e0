package jp.draderia.cs27.gohchan.repository;

import jp.draderia.cs27.gohchan.entity.Thre;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Only the CrudRepository basics are needed for threads.
 */
@Repository
public interface ThreRepository extends CrudRepository<Thre, Long> {

}
