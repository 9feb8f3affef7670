/*
 * Spring Session repository filter that wraps requests in repository-backed sessions only when
 * Redis is enabled. Otherwise it passes requests straight down the chain, leaving the container's
 * own session handling in place.
 */
package com.rentedex.ctp.session;

import com.rentedex.ctp.common.cache.redis.RedisHandler;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.session.SessionRepository;
import org.springframework.session.web.http.SessionRepositoryFilter;

public class CTPSessionRepositoryFilter extends SessionRepositoryFilter {

	public CTPSessionRepositoryFilter(SessionRepository sessionRepository) {
		super(sessionRepository);
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request,HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
		// Checked on every request, so the Redis setting is consulted on each filter call.
		if(RedisHandler.isRedisEnabled()){
			super.doFilterInternal(request, response, filterChain);
		}else{
			filterChain.doFilter(request, response);
		}
	}

}
