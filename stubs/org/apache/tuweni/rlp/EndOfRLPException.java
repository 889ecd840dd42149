// Stand-in for tuweni-rlp's EndOfRLPException, with and without a message.
package org.apache.tuweni.rlp;

public class EndOfRLPException extends RuntimeException {
  public EndOfRLPException() {}

  public EndOfRLPException(String message) {
    super(message);
  }
}
