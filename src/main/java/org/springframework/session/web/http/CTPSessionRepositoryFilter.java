/*
 * Turns Spring Session's request wrapping on or off on each request, depending on whether Redis is
 * enabled at that moment.
 */
package org.springframework.session.web.http;

import com.rentedex.ctp.common.cache.redis.RedisHandler;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.session.SessionRepository;

public class CTPSessionRepositoryFilter extends SessionRepositoryFilter {

    public CTPSessionRepositoryFilter(SessionRepository sessionRepository) {
        super(sessionRepository);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // When Redis is off, the request goes down the chain unwrapped, so the servlet container's
        // own HttpSession handling applies.
        if(RedisHandler.isRedisEnabled())
            super.doFilterInternal(request, response, filterChain);
        else
            filterChain.doFilter(request, response);
    }
}
