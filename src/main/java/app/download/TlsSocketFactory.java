package app.download;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another factory and restricts every SSL socket it creates to TLSv1.2.
 */
public class TlsSocketFactory extends SSLSocketFactory {
  private static final String PROTOCOLS[] = {"TLSv1.2"};
  final SSLSocketFactory delegate;

  public TlsSocketFactory(SSLSocketFactory sslSocketFactory) {
    delegate = sslSocketFactory;
  }

  /**
   * Non-SSL sockets are returned unchanged.
   */
  private Socket enableTls(Socket socket) {
    if (socket instanceof SSLSocket) {
      ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
    }
    return socket;
  }

  @Override
  public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
    return enableTls(delegate.createSocket(socket, s, i, b));
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(String s, int i) throws IOException {
    return enableTls(delegate.createSocket(s, i));
  }

  @Override
  public Socket createSocket(String s, int i, InetAddress inetAddress, int i2) throws IOException {
    return enableTls(delegate.createSocket(s, i, inetAddress, i2));
  }

  @Override
  public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
    return enableTls(delegate.createSocket(inetAddress, i));
  }

  @Override
  public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
    return enableTls(delegate.createSocket(inetAddress, i, inetAddress2, i2));
  }
}
