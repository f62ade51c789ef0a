package com.briterix.tsp.model;

/** Interface for all session controller implementation. */
public interface ISessionController {

  void startSession();

  void resumeSession();

  void pauseSession();

  void resetSession();

  void jumpForward();

  void jumpBack();
}
