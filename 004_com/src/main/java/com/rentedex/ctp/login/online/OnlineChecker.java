/*
 * Timer task whose every run calls the manager's online-list check.
 */
package com.rentedex.ctp.login.online;

public class OnlineChecker
  implements Runnable
{
  OnlineManagerImpl manager;

  public OnlineChecker(OnlineManagerImpl manager)
  {
    this.manager = manager;
  }

  public void run()
  {
    this.manager.checkOnlineList();
  }
}
