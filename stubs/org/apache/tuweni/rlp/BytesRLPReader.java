// Stand-in for tuweni-rlp's BytesRLPReader: only the members that RlpValueDecoder reaches.
package org.apache.tuweni.rlp;

import org.apache.tuweni.bytes.Bytes;

public class BytesRLPReader {
  public final Bytes content;
  public int index = 0;

  public BytesRLPReader(Bytes content) {
    this.content = content;
  }

  /** Reads the lengthOfLength big-endian bytes that follow the prefix at index. */
  public int getLength(String type, int lengthOfLength) {
    long length = 0;
    for (int i = 1; i <= lengthOfLength; i++) {
      length = (length << 8) | (content.get(index + i) & 0xFF);
    }
    if (length < 0 || length > Integer.MAX_VALUE) {
      throw new EndOfRLPException("Invalid " + type + " length");
    }
    return (int) length;
  }
}
