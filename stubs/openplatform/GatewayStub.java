/*
 * Stand-in for the bank open platform's gateway and file server, which can't be had here. It does
 * the platform's side of the protocol the SDK speaks, worked out from the SDK's own callers
 * (MessageCipher, HttpClientSender, CCBSDK, FileTransferService, BlockDownloadTask):
 * it decrypts and verifies what it receives, keeps sessions and files in memory, and answers from
 * that. It listens on 127.0.0.1 only, over http, or https when given an SSLContext.
 */
package openplatform;

import cn.com.infosec.cobp.AESUtil;
import cn.com.infosec.cobp.RSAUtil;
import cn.com.infosec.cobp.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class GatewayStub {

    private static final String OK = "000000";

    /** 开发者认证建立的会话 */
    private static class Session {
        String cntrKey;
        String syncKey;
        long expiresAt;
    }

    /** 解密后的业务报文 */
    private static class Message {
        Session session;
        String rnd;
        JSONObject head;
        JSONObject data;
    }

    /** 文件服务端保存的文件，按分片存放 */
    private static class StoredFile {
        String id = UUID.randomUUID().toString().replace("-", "");
        String authCode = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String name;
        String type;
        String md5;
        long size;
        int blockSize;
        byte[][] blocks;

        synchronized boolean complete() {
            for (byte[] block : blocks) {
                if (block == null) {
                    return false;
                }
            }
            return true;
        }

        synchronized byte[] join() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] block : blocks) {
                out.write(block, 0, block.length);
            }
            return out.toByteArray();
        }
    }

    /** 上传或下载会话：文件、报文随机密钥及签名密钥 */
    private static class Transfer {
        StoredFile file;
        String rnd;
        String cntrKey;
    }

    private static class Refused extends Exception {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final PrivateKey platformKey;
    private final Map<String, PublicKey> merchantKeys;
    private final long tokenMillis;
    private final int blockSize;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();
    private final AtomicInteger blocksReceived = new AtomicInteger();
    private final Map<Integer, String> refusals = new ConcurrentHashMap<>();

    /**
     * @param port         0 for a free port
     * @param platformKey  the platform's RSA private key; the SDK holds its public key
     * @param merchantKeys the merchant public key registered for each APP_Key
     * @param tokenMillis  how long a token lives
     * @param blockSize    the file block size handed to uploads
     * @param ssl          null for http, else the server's TLS context
     */
    public GatewayStub(int port, PrivateKey platformKey, Map<String, PublicKey> merchantKeys,
            long tokenMillis, int blockSize, SSLContext ssl) throws IOException {
        this.platformKey = platformKey;
        this.merchantKeys = merchantKeys;
        this.tokenMillis = tokenMillis;
        this.blockSize = blockSize;
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (ssl == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * 按属性文件启动：PLATFORM_PRIVATE_KEY（Base64 PKCS#8）、APP_KEY 与 MERCHANT_PUBLIC_KEY（Base64 X.509）、
     * PORT、TOKEN_MILLIS、BLOCK_SIZE
     */
    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            p.load(in);
        }
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        GatewayStub stub = new GatewayStub(Integer.parseInt(p.getProperty("PORT")),
                rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(p.getProperty("PLATFORM_PRIVATE_KEY")))),
                new ConcurrentHashMap<>(Map.of(p.getProperty("APP_KEY"), rsa.generatePublic(
                        new X509EncodedKeySpec(Base64.decode(p.getProperty("MERCHANT_PUBLIC_KEY")))))),
                Long.parseLong(p.getProperty("TOKEN_MILLIS")), Integer.parseInt(p.getProperty("BLOCK_SIZE")), null);
        System.out.println("gateway stand-in listening on 127.0.0.1:" + stub.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 使所有token失效 */
    public void dropSessions() {
        sessions.clear();
    }

    /** 文件完整时返回其内容，否则为null */
    public byte[] fileBytes(String fileId) {
        StoredFile file = files.get(fileId);
        return file == null || !file.complete() ? null : file.join();
    }

    /** 已收到的上传分片数 */
    public int blocksReceived() {
        return blocksReceived.get();
    }

    /** 下一次上传该分片时不保存，以明文错误报文应答，应答头Status为status */
    public void refuseBlock(int blockIndex, String status) {
        refusals.put(blockIndex, status);
    }

    /** 丢弃文件的部分分片（分片号从1开始） */
    public void forgetBlocks(String fileId, int... blockIndexes) {
        StoredFile file = files.get(fileId);
        synchronized (file) {
            for (int index : blockIndexes) {
                file.blocks[index - 1] = null;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.endsWith("/approveDev")) {
                answer = approveDev(body);
            } else if (path.endsWith("/fileinfo/fileUpLoad")) {
                answer = fileUpLoad(exchange, body);
            } else if (path.endsWith("/fileinfo/fileDownLoad")) {
                answer = fileDownLoad(exchange, body);
            } else {
                Message message = open(exchange, body);
                JSONObject data = path.endsWith("/fileinfo/reqUpLoad") ? reqUpLoad(message)
                        : path.endsWith("/fileinfo/reqDownLoad") ? reqDownLoad(message)
                        : message.data;
                answer = seal(message.head, data, message.rnd, message.session.cntrKey);
            }
        } catch (Refused e) {
            exchange.getResponseHeaders().set("Status", e.code);
            answer = error(e.code, e.getMessage());
        } catch (Exception e) {
            exchange.getResponseHeaders().set("Status", "OPN0100099");
            answer = error("OPN0100099", "报文处理失败:" + e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /**
     * 开发者认证：RSA解出随机密钥，解密报文，用商户公钥验证报文头签名，建立会话
     */
    private byte[] approveDev(byte[] body) throws Exception {
        JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        String rnd = new String(RSAUtil.decryptByPrivateKey(Base64.decode(request.getString("ScrtKey")),
                platformKey), StandardCharsets.UTF_8);
        JSONObject message = JSON.parseObject(new String(
                AESUtil.decrypt(Base64.decode(request.getString("ScrtData")), rnd), StandardCharsets.UTF_8));
        JSONObject head = message.getJSONObject("Head");
        JSONObject data = message.getJSONObject("Data");
        PublicKey merchantKey = merchantKeys.get(head.getString("APP_Key"));
        if (merchantKey == null) {
            throw new Refused("OPN0100010", "APP_Key未注册");
        }
        String signed = head.getString("APP_Key") + head.getString("Rndm_Num")
                + head.getString("MAC_Adr") + head.getString("IP_Adr");
        if (!RSAUtil.verify(sha256(signed.getBytes(StandardCharsets.UTF_8)), merchantKey,
                Base64.decode(head.getString("Sgn")))) {
            throw new Refused("OPN0100011", "开发者签名验证失败");
        }
        Session session = new Session();
        session.cntrKey = new String(Base64.decode(data.getString("CntrKey")), StandardCharsets.UTF_8);
        session.syncKey = new String(Base64.decode(data.getString("SyncKey")), StandardCharsets.UTF_8);
        session.expiresAt = System.currentTimeMillis() + tokenMillis;
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);

        JSONObject answer = new JSONObject(true);
        answer.put("APP_Token", token);
        answer.put("Expirein", String.valueOf(session.expiresAt));
        answer.put("CntrKey", data.getString("CntrKey"));
        answer.put("SyncKey", data.getString("SyncKey"));
        String json = envelope(head, answer);
        JSONObject sealed = new JSONObject(true);
        sealed.put("ScrtData", Base64.encode(AESUtil.encrypt(json.getBytes(StandardCharsets.UTF_8), rnd)));
        sealed.put("ScrtSgn", Base64.encode(AESUtil.encrypt(
                RSAUtil.sign(json.getBytes(StandardCharsets.UTF_8), platformKey).getBytes(StandardCharsets.UTF_8), rnd)));
        return sealed.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 业务报文：按APP_Token找到会话，同步密钥解出随机密钥，随机密钥解密报文，签名密钥验签
     */
    private Message open(HttpExchange exchange, byte[] body) throws Exception {
        Session session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("APP_Token")));
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            throw new Refused("OPN0100003", "token失效");
        }
        JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        Message message = new Message();
        message.session = session;
        message.rnd = new String(AESUtil.decrypt(Base64.decode(request.getString("ScrtKey")), session.syncKey),
                StandardCharsets.UTF_8);
        byte[] plain = AESUtil.decrypt(Base64.decode(request.getString("ScrtData")), message.rnd);
        if (!Base64.encode(AESUtil.encrypt(sha256(plain), session.cntrKey)).equals(request.getString("ScrtSgn"))) {
            throw new Refused("OPN0100012", "报文验签失败");
        }
        JSONObject json = JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
        message.head = json.getJSONObject("Head");
        message.data = json.getJSONObject("Data");
        return message;
    }

    /** 申请上传：新文件00，已存在01，已有部分分片02（分片位图，第1片为首字节最高位） */
    private JSONObject reqUpLoad(Message message) {
        JSONObject data = message.data;
        StoredFile file = null;
        for (StoredFile held : files.values()) {
            if (held.md5.equals(data.getString("File_MD5"))) {
                file = held;
            }
        }
        JSONObject answer = new JSONObject(true);
        if (file != null && file.complete()) {
            answer.put("File_Option", "01");
        } else {
            if (file == null) {
                file = new StoredFile();
                file.name = data.getString("File_Name");
                file.type = data.getString("File_Type");
                file.md5 = data.getString("File_MD5");
                file.size = Long.parseLong(data.getString("File_Size"));
                file.blockSize = blockSize;
                file.blocks = new byte[(int) Math.max(1, (file.size + blockSize - 1) / blockSize)][];
                files.put(file.id, file);
                answer.put("File_Option", "00");
            } else {
                byte[] bitmap = new byte[(int) (file.size / file.blockSize) / 8 + 1];
                for (int i = 0; i < bitmap.length * 8; i++) {
                    if (i >= file.blocks.length || file.blocks[i] != null) {
                        bitmap[i / 8] |= 0x80 >> (i % 8);
                    }
                }
                answer.put("File_Option", "02");
                answer.put("Block_Index", Base64.encode(bitmap));
            }
            answer.put("Session_Id", openTransfer(file, message));
            answer.put("Block_Size", String.valueOf(file.blockSize));
        }
        answer.put("File_Id", file.id);
        answer.put("Auth_Code", file.authCode);
        return answer;
    }

    /** 分片上传：报文头带File_Id、Session_Id、Block_Index，包体为随机密钥加密的分片 */
    private byte[] fileUpLoad(HttpExchange exchange, byte[] body) throws Exception {
        Transfer transfer = transfer(exchange);
        StoredFile file = transfer.file;
        int index = Integer.parseInt(exchange.getRequestHeaders().getFirst("Block_Index"));
        if (!file.id.equals(exchange.getRequestHeaders().getFirst("File_Id"))
                || index < 1 || index > file.blocks.length) {
            throw new Refused("XDCFT1001003", "分片号错误");
        }
        String refusal = refusals.remove(index);
        if (refusal != null) {
            exchange.getResponseHeaders().set("Status", refusal);
            return error("XDCFT1001006", "分片保存失败");
        }
        byte[] block = AESUtil.decrypt(body, transfer.rnd);
        synchronized (file) {
            file.blocks[index - 1] = block;
            blocksReceived.incrementAndGet();
            if (file.complete() && !file.md5.equals(md5(file.join()))) {
                file.blocks = new byte[file.blocks.length][];
                throw new Refused("XDCFT1001004", "文件MD5校验失败");
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("File_Id", file.id);
        data.put("Block_Index", String.valueOf(index));
        exchange.getResponseHeaders().set("Status", OK);
        return seal(null, data, transfer.rnd, transfer.cntrKey);
    }

    /** 申请下载：校验鉴权码，返回文件信息与下载会话 */
    private JSONObject reqDownLoad(Message message) throws Refused {
        StoredFile file = files.get(String.valueOf(message.data.getString("File_Id")));
        if (file == null || !file.complete() || !file.authCode.equals(message.data.getString("Auth_Code"))) {
            throw new Refused("XDCFT1001005", "文件不存在或鉴权码错误");
        }
        JSONObject answer = new JSONObject(true);
        answer.put("File_Id", file.id);
        answer.put("File_Name", file.name);
        answer.put("File_Type", file.type);
        answer.put("File_MD5", file.md5);
        answer.put("File_Size", String.valueOf(file.size));
        answer.put("Block_Size", String.valueOf(file.blockSize));
        answer.put("Session_Id", openTransfer(file, message));
        return answer;
    }

    /** 分片下载：分片号取自报文，应答包体为随机密钥加密的分片 */
    private byte[] fileDownLoad(HttpExchange exchange, byte[] body) throws Exception {
        Transfer transfer = transfer(exchange);
        Message message = open(exchange, body);
        int index = Integer.parseInt(message.data.getString("Block_Index"));
        if (!transfer.file.id.equals(message.data.getString("File_Id"))
                || index < 1 || index > transfer.file.blocks.length) {
            throw new Refused("XDCFT1001003", "分片号错误");
        }
        exchange.getResponseHeaders().set("Status", OK);
        return AESUtil.encrypt(transfer.file.blocks[index - 1], message.rnd);
    }

    private String openTransfer(StoredFile file, Message message) {
        Transfer transfer = new Transfer();
        transfer.file = file;
        transfer.rnd = message.rnd;
        transfer.cntrKey = message.session.cntrKey;
        String id = UUID.randomUUID().toString();
        transfers.put(id, transfer);
        return id;
    }

    private Transfer transfer(HttpExchange exchange) throws Refused {
        Transfer transfer = transfers.get(String.valueOf(exchange.getRequestHeaders().getFirst("Session_Id")));
        if (transfer == null) {
            throw new Refused("XDCFT1001002", "文件传输会话不存在");
        }
        return transfer;
    }

    /** 成功应答：随机密钥加密报文，签名密钥加密其SHA-256摘要 */
    private static byte[] seal(JSONObject requestHead, JSONObject data, String rnd, String cntrKey)
            throws Exception {
        byte[] json = envelope(requestHead, data).getBytes(StandardCharsets.UTF_8);
        JSONObject sealed = new JSONObject(true);
        sealed.put("ScrtSgn", Base64.encode(AESUtil.encrypt(sha256(json), cntrKey)));
        sealed.put("ScrtData", Base64.encode(AESUtil.encrypt(json, rnd)));
        return sealed.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static String envelope(JSONObject requestHead, JSONObject data) {
        String[] now = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date()).split(" ");
        JSONObject head = new JSONObject(true);
        head.put("Txn_Rsp_Cd_Dsc", OK);
        head.put("Txn_Rsp_Inf", "交易成功");
        head.put("SYS_RESP_CODE", OK);
        head.put("SYS_RESP_DESC", "交易成功");
        head.put("SYS_TX_STATUS", "00");
        head.put("Rqs_Jrnl_No", requestHead == null ? "" : requestHead.getString("Rqs_Jrnl_No"));
        head.put("FUNCTION_ID", requestHead == null ? "" : requestHead.getString("FUNCTION_ID"));
        head.put("Rsp_Dt", now[0]);
        head.put("Rsp_Tm", now[1]);
        head.put("Sys_Evt_Trace_Id", UUID.randomUUID().toString().replace("-", ""));
        JSONObject message = new JSONObject(true);
        message.put("Head", head);
        message.put("Data", data == null ? new JSONObject() : data);
        return message.toJSONString();
    }

    /** 错误应答为不加密的明文报文 */
    private static byte[] error(String code, String message) {
        JSONObject head = new JSONObject(true);
        head.put("Txn_Rsp_Cd_Dsc", code);
        head.put("Txn_Rsp_Inf", message);
        head.put("Sys_Evt_Trace_Id", UUID.randomUUID().toString().replace("-", ""));
        JSONObject answer = new JSONObject(true);
        answer.put("Head", head);
        answer.put("Data", new JSONObject());
        return answer.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
