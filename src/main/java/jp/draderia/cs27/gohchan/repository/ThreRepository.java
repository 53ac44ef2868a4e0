package jp.draderia.cs27.gohchan.repository;

import java.util.Optional;

import jakarta.persistence.LockModeType;

import jp.draderia.cs27.gohchan.entity.Thre;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * The CrudRepository basics, and a read that locks the thread for a new response.
 */
@Repository
public interface ThreRepository extends CrudRepository<Thre, Long> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    Optional<Thre> findByTid(Long tid);

}
