/*
 * Holds one UTF-8 socket connection to a fixed host on port 80. The constructor opens it, switches
 * it to non-blocking mode and registers it with a selector for reads. sendPostData writes a
 * hand-built HTTP POST with a form-encoded body onto that channel. readServerData starts a thread
 * that waits on the same selector and prints what the server sends back, so the channel and
 * selector are shared between the caller's thread and the reading thread.
 */
package com.ht.weidiaocha.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class NIOSocketUtils {

    private Selector selector = null;
    private final Charset charset = StandardCharsets.UTF_8;
    private SocketChannel socketChannel = null;
    private static NIOSocketUtils instance;

    public NIOSocketUtils(){
        init();

    }

    /**
     * Creates the shared instance on the first call. The constructor is public, so other
     * instances, each opening its own connection, can also be made.
     */
    public static NIOSocketUtils getInstance() {
        if (instance == null) {
            instance = new NIOSocketUtils();
        }
        return instance;
    }

    private void init(){
        try {
            selector = Selector.open();
            String host = "survey-server.example";
            int port = 80;
            // The connect runs in blocking mode before configureBlocking(false). If opening
            // throws, socketChannel stays null and sendPostData returns without sending anything.
            socketChannel = SocketChannel.open(new InetSocketAddress(host, port));
            socketChannel.configureBlocking(false);
            socketChannel.register(selector, SelectionKey.OP_READ);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void sendPostData(String path, HashMap<String, String> params) {


        if(socketChannel == null){
            return;
        }
        try {
            String param = "";
            // Each pair becomes key=value followed by '&', with the value URL-encoded as UTF-8,
            // and the trailing '&' is cut below. String.valueOf turns a null value into the text
            // "null". For example, {a: "x y"} gives "a=x+y".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                param += k + "=" + URLEncoder.encode(String.valueOf(v), "UTF-8") + "&";
            }
            int strLen = param.length()-1;
            param = param.substring(0,strLen);

            StringBuffer sb = new StringBuffer();
            // Content-Length counts the body's UTF-8 bytes, not its characters, so non-ASCII
            // values are measured by their encoded size.
            sb.append("POST ").append(path).append(" HTTP/1.1\r\n").
                    append("Host: survey-server.example\r\n").
                    append("Content-Length: ").append(param.getBytes(charset).length).append("\r\n").
                    append("Content-Type: application/x-www-form-urlencoded\r\n").append("\r\n").
                    append(param).append("\r\n");
            ByteBuffer request = charset.encode(sb.toString());
            // A non-blocking write may send only part of the buffer, so it repeats until nothing
            // remains.
            while (request.hasRemaining()) {
                socketChannel.write(request);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void readServerData(){
        // Each call starts another reading thread on the same selector.
        new ClientThread().start();
    }

    private class ClientThread extends Thread {

        @Override public void run() {  //客户端（接收服务器推送）
            try {
                while (selector.select() > 0) {
                    for (SelectionKey sk : selector.selectedKeys()) {
                        selector.selectedKeys().remove(sk);
                        if (sk.isReadable()) {
                            //获取到可读事件
                            // 使用 NIO 读取 Channel中的数据，这个和全局变量socketChannel 是同一个东西，只不过现在是在另一个线程中来读取
                            SocketChannel sc = (SocketChannel) sk.channel();
                            ByteBuffer buffer = ByteBuffer.allocate(1024);
                            String content = "";
                            int read;
                            while ((read = sc.read(buffer)) > 0) {
                                buffer.flip();
                                content += charset.decode(buffer);
                            }
                            //打印出读取到的来自服务器的数据
                            System.out.println("-->>返回结果：" + content);
                            // A read of -1 means the server closed its side, so the key is
                            // cancelled, the channel is closed and the thread ends. Otherwise the
                            // thread goes back to waiting on select.
                            if (read < 0) {
                                // 服务器已关闭连接
                                sk.cancel();
                                sc.close();
                                return;
                            }
                            // 为下一次读取作准备
                            sk.interestOps(SelectionKey.OP_READ);
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

}
