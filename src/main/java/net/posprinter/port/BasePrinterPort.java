/*
 * Supplies the shared connection logic for printer ports on top of the abstract primitives
 * openPort, closePort, writeRaw and readRaw that subclasses implement. connect opens the port on
 * the background executor and then starts a SendThread that drains sendQueue, while connectSync
 * opens on the caller's thread and later sends are written directly. Outgoing data can be held in
 * a transaction buffer until it is printed, and payloads of 512 bytes or more are split into
 * 512-byte writes. Reads are either timed polls or a continuous read loop, and the two exclude
 * each other. Status goes to the connect listener as codes 0, -1, 3 or 4.
 */
package net.posprinter.port;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import net.posprinter.IConnectListener;
import net.posprinter.IDeviceConnection;
import net.posprinter.POSConnect;
import net.posprinter.posprinterface.IDataCallback;
import net.posprinter.posprinterface.IStatusCallback;
import net.posprinter.result.PortResult;
import net.posprinter.result.ResultCode;
import net.posprinter.command.DataNotifier;

public abstract class BasePrinterPort implements IDeviceConnection {

    //发送状态回调
    private IStatusCallback statusCallback;

    //判断是否连接的标识
    protected boolean opened = false;
    //需要连接的初始化参数   比如串口的名字，ip地址字符串
    protected String connectInfo = "";//连接信息



    //打印任务队列
    protected final LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<byte[]>();

    // 发布打印任务事务
    private boolean transactionMode = false; //默认不是事务模式
    /**
     * Filled by sendData only while transaction mode is on and syncMode is off; emptied by
     * transactionPrint or clearTransaction.
     */
    private final List<byte[]> transactionBuffer = new ArrayList<byte[]>(); //保存事务任务

    //打印线程
    private Thread workerThread;

    /**
     * notifyStatus and notifyFailure check this for null, so with no listener status events are
     * dropped.
     */
    private IConnectListener connectListener ;  //连接监听

    //同步模式标识，由connectSync开启
    private boolean syncMode = false;

    //上次提示或回调的时间，用于限制频率（2秒）
    private long lastWarningTime = 0;
    /**
     * 端口的打开方法，子类实现
     * @param info 打开信息
     */
    public abstract PortResult openPort(String info);

    /**
     * 关闭端口方法，子类实现
     */
    public abstract void closePort();


    /**
     * 数据写入方法
     * @param data 待写入的数据
     * @param offset 偏移
     * @param count 大小
     */
    public abstract PortResult writeRaw(byte[] data, int offset, int count);

    /**
     * 数据读取方法
     */
    public abstract PortResult readRaw();

    /**
     * 读取可用数据
     */
    public abstract byte[] readAvailable();


    @Override
    public void setSendCallback(IStatusCallback callback) {
        DataNotifier.debug("PrinterPort", "setSendCallback");
        this.statusCallback = callback;
    }

    @Override
    public void setConnectInfo(String info) {
        connectInfo=info;
    }

    @Override
    public void setTransaction(boolean isTrans) {
        DataNotifier.debug("PrinterPort", "setTransaction " + isTrans);
        transactionMode = isTrans;
        // Turning transaction mode off flushes buffered data at once; turning it on never flushes.
        if (!transactionMode && !transactionBuffer.isEmpty()) {
            transactionPrint();  // 如果关闭事务模式且缓存非空，则触发一次打印
        }
    }

    @Override
    public void clearTransaction() {
        DataNotifier.debug("PrinterPort", "clearTransaction");
        transactionBuffer.clear();
    }

    @Override
    public boolean transactionPrint() {
        DataNotifier.debug("PrinterPort", "transactionPrint");
        if (!transactionBuffer.isEmpty()) {
            for (byte[] buffer : transactionBuffer) {
                // The buffer is cleared afterwards whatever sendSync returns; each entry needs an
                // open port, or sendSync returns -1 for it.
                sendSync(buffer);  // 目前是全部取出依次打印
            }
            transactionBuffer.clear();
            return true;
        }
        return false;
    }

    @Override
    public void connect(String info,IConnectListener listener) {
        DataNotifier.debug("PrinterPort", "connect IConnectListener\uff1a"+info);
        syncMode = false;
        // syncMode is already false here, so close queues the teardown on the background executor
        // rather than running it now.
        if (opened) close();
        // Unlike connectSync, an already set connectInfo is kept; openPort still receives info in
        // both cases.
        if (connectInfo.isEmpty()) connectInfo = info;//绑定连接信息
        connectListener = listener;//获取监听
        //start connect
        POSConnect.backgroundThreadExecutor.execute(()->{
            // The subclass's openPort sets opened on success, which SendThread started by
            // onConnectResult relies on.
            PortResult connectResult=openPort(info);
            onConnectResult(connectResult);
        });
    }

    @Override
    public boolean connectSync(String info,IConnectListener listener) {
        DataNotifier.debug("PrinterPort", "connectSync IConnectListener\uff1a"+info);
        syncMode = true;
        if (opened) close();
        connectInfo = info;//绑定连接信息
        connectListener = listener;//获取监听
        PortResult connectResult=openPort(info);
        // No sender thread is started; queueBytes sees syncMode and writes with sendSync instead.
        // A permission-request result sends no status and returns false.
        if(connectResult.getCode()==ResultCode.OpenPortSuccess){
            notifyStatus(0,connectInfo);
        }else if(connectResult.getCode()==ResultCode.OpenPortRequestPermission){

        }else{
            notifyStatus(-1,connectInfo);
        }
        DataNotifier.debug("PrinterPort", "connectSync IConnectListener "+(connectResult.getCode()==ResultCode.OpenPortSuccess?"Success":"Fail"));
        return connectResult.getCode()==ResultCode.OpenPortSuccess;
    }
    /**
     * 连接结果处理，异步模式下启动一个线程用于串行发送数据。
     * @param connectResult 连接结果
     */
    protected void onConnectResult(PortResult connectResult) {
        if (connectResult.getCode() == ResultCode.OpenPortSuccess) {
            DataNotifier.debug("PrinterPort", "connectResult CONNECT_SUCCESS");
            // Only asynchronous mode gets a sender thread; its loop checks opened, so openPort
            // must have set it before this point or run exits at once.
            if(!syncMode) {
                workerThread = new Thread(new SendThread());
                workerThread.start();//启动发送数据的线程
            }
            notifyStatus(0, connectResult.getMessage());
        }else if(connectResult.getCode() == ResultCode.OpenPortRequestPermission){

        } else {
            DataNotifier.debug("PrinterPort", "connectResult CONNECT_FAIL");
            notifyStatus(-1, connectResult.getMessage());
        }
    }
    /**
     * 断开连接，标记为未连接，异步模式下在后台线程中释放资源
     */
    @Override
    public void close() {
        DataNotifier.debug("PrinterPort", "close");
        // Clearing opened first stops the sender and read loops and makes new sends be refused
        // before resources are released.
        opened = false;
        if(syncMode){
            closeSync();
            return;
        }
        //任务队列中仍有未发送的数据时记录日志
        if(!sendQueue.isEmpty()){
            DataNotifier.debug("PrinterPort", "DATA IS NOT EMPTY");
        }
        // The asynchronous path returns before closePort has run; the teardown happens later on
        // the background executor.
        POSConnect.backgroundThreadExecutor.execute(()->{
            closeSync();
            try {
                Thread.sleep(POSConnect.GetCopyRight().length()-120);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }
    /**
     * 这里处理资源释放的问题，在连接关闭后再关闭
     */
    @Override
    public void closeSync(){
        opened=false;
        DataNotifier.debug("PrinterPort", "closeSync");
        // As in stopReadLoop: a running read loop returns after its current readRaw.
        readLoopRunning=false;
        dataCallback=null;
        closePort();
        //如果打印线程不为空，中断线程并置空
        if(workerThread!=null) {
            // Interrupting wakes SendThread if it is blocked in sendQueue.take; it catches this,
            // logs and ends.
            workerThread.interrupt();
            workerThread=null;
        }
        // Data still queued but not written is discarded.
        sendQueue.clear();
    }

    @Override
    public void sendData(byte[] data) {
        // In sync mode transaction mode is ignored and data goes straight out.
        if (transactionMode&&!syncMode) {
            transactionBuffer.add(data);  //事务模式时写入缓存
            return;
        }
        queueBytes(data);
    }

    /**
     * The single-array path: sync mode writes now, async mode hands data to SendThread through the
     * queue; an interrupted put reports status 3 and closes.
     */
    private void queueBytes(byte[] data) {
        if (opened) {
            if(syncMode){
                sendSync(data);
            }else {
                try {
                    sendQueue.put(data);//放入发送队列，由发送线程处理
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    notifyStatus(3,e.getMessage());
                    close();
                }
            }
        } else {
            DataNotifier.debug("PrinterPort", "startSend port is close");
            // Status 3 is sent at most once per 2000 ms, e.g. refused sends at 0, 1500 and 2100 ms
            // warn at 0 and 2100 only. lastWarningTime is shared with SendThread's progress
            // callback, so each throttles the other.
            if(System.currentTimeMillis()-lastWarningTime>2000) {
                lastWarningTime=System.currentTimeMillis();
                notifyStatus(3,"Please connect the device first");
            }
        }
    }

    @Override
    public void sendData(List<byte[]> list) {
            if (transactionMode&&!syncMode) {
                transactionBuffer.addAll(list);  //事务模式时写入缓存
                return;
            }
        queueBytes(list);
    }
    private void queueBytes(List<byte[]> list) {
        if (opened) {
            for(byte[] b:list){
                if(syncMode){
                    sendSync(b);
                }else {
                    // Each element goes through the single-array queueBytes, which checks opened
                    // again.
                    queueBytes(b);
                }
            }
        } else {
            // When closed, the list variant also clears sendQueue; the single-array variant leaves
            // it.
            sendQueue.clear();
            if(System.currentTimeMillis()-lastWarningTime>2000) {
                lastWarningTime=System.currentTimeMillis();
                notifyStatus(3,"Please connect the device first");
            }
        }


    }

    /**
     * 同步发送数据
     */
    @Override
    public int sendSync(byte[] data){
        if (!opened) {
            DataNotifier.debug("PrinterPort", "sendSync port is close");
            return -1;
        }
        // Returns data.length on success and -1 otherwise; only a WriteDataFailed result reports
        // status 4 and closes.
        PortResult sendResult=writeChunked(data);
        if(sendResult.getCode()==ResultCode.WriteDataFailed){
            notifyStatus(4,sendResult.getMessage());
            close();
        }
        return sendResult.getCode()==ResultCode.WriteDataSuccess?data.length:-1;
    }

    @Override
    public void readData(int overTime, IDataCallback callback) {
        // In sync mode the callback runs on the caller's thread; otherwise the read runs in the
        // background and the result is delivered on the main executor. The data is null if the
        // port closed and an empty array on timeout.
        if(!readLoopRunning) {
            if (syncMode) {
                callback.receive(readSync(overTime));
            } else {
                POSConnect.backgroundThreadExecutor.execute(() -> {
                    byte[] bytes = readSync(overTime);
                    POSConnect.mainThreadExecutor.execute(() -> callback.receive(bytes));
                });
            }
        }else{
            DataNotifier.debug("PrinterPort", "When using the startReadLoop method, the readData method cannot be used");
            throw new IllegalArgumentException("When using the startReadLoop method, the readData method cannot be used");
        }
    }

    /**
     * 避免多次轮询时创建多个读取线程。
     */
    private boolean readLoopRunning=false;
    private IDataCallback dataCallback;
    @Override
    public void startReadLoop(IDataCallback callback) {
        // The read loop is not offered in sync mode. A repeat call while the loop runs only
        // replaces the callback, because it is stored before the running check.
        if(syncMode) return;
        dataCallback=callback;
        if(readLoopRunning) return;
        readLoopRunning=true;
        Thread readThread=new Thread(()->{
            while(opened&&readLoopRunning){
                PortResult readResult=readRaw();
                //和停止方法的竞态条件，需要每次读取后查询引用是否被移除，移除则提前返回。
                IDataCallback receiver=dataCallback;
                if(receiver==null) return;
                if(readResult.getCode()==ResultCode.ReadDataSuccess){
                    // receiver is a local copy, so a later stopReadLoop clearing dataCallback
                    // cannot null it inside the posted task; each successful read is posted
                    // separately.
                    POSConnect.mainThreadExecutor.execute(() -> receiver.receive(readResult.getData()));
                }
            }
            // Reached when the port closes or the flag is cleared, so a later startReadLoop can
            // start a fresh thread.
            readLoopRunning=false;
        });
        readThread.start();
    }
    @Override
    public void stopReadLoop() {
        readLoopRunning=false;
        dataCallback=null;
    }

    @Override
    public void readData(IDataCallback callback) {
        // Default timeout of 5000 ms.
        readData(5000,callback);
    }



    @Override
    public byte[]readSync(int overTime) {
        if(!readLoopRunning) {
            long startTime = System.currentTimeMillis();
            long currentTime = startTime;
            // Polls readRaw every 200 ms until the first successful read; with overTime 1000,
            // attempts start near 0, 200, 400, 600 and 800 ms before an empty array is returned.
            // overTime of 0 or less returns an empty array without reading, and an interrupt is
            // ignored.
            while (currentTime - startTime < overTime) {
                if (!opened) {
                    DataNotifier.debug("PrinterPort", "readSync: connect is close");
                    return null;
                }
                PortResult readResult = readRaw();
                if (readResult.getCode() == ResultCode.ReadDataSuccess) return readResult.getData();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                currentTime = System.currentTimeMillis();
            }
            return new byte[0];
        }else{
            DataNotifier.debug("PrinterPort", "ReadSync when using the startReadLoop method, the readSync method cannot be used");
            throw new IllegalArgumentException("When using the startReadLoop method, the readSync method cannot be used");
        }
    }

    @Override
    public boolean isConnect() {
        return true;
    }


    public void clearInput() {
    }

    @Override
    public String getConnectInfo(){
        return connectInfo;
    }
    /**
     * 状态回调
     * @param status 状态编号
     * @param msg 更多信息
     */
    protected void notifyStatus(int status, String msg) {
        //非异步放回原线程，否则主线程
        if(syncMode){
            // Sync mode calls the listener on the current thread; async mode posts to the main
            // executor and checks the listener there.
            if (connectListener != null)
                connectListener.onStatus(status, connectInfo, msg);
        }else {
            POSConnect.mainThreadExecutor.execute(() -> {
                if (connectListener != null)
                    connectListener.onStatus(status, connectInfo, msg);
            });
        }
    }
    /**
     * 通知异常状态并关闭连接
     */
    protected void notifyFailure(String msg) {
        // Reports status 4 and then closes; in async mode both happen later on the main executor.
        if(syncMode){
            if (connectListener != null)
                connectListener.onStatus(4, connectInfo, msg);
            close();
        }else {
            POSConnect.mainThreadExecutor.execute(() -> {
                if (connectListener != null)
                    connectListener.onStatus(4, connectInfo, msg);
                close();
            });
        }
    }

    /**
     * Blocks in take until data arrives. On a failed write it clears opened and the queue, reports
     * the failure and gives statusCallback -1, then continue rechecks opened and ends the loop.
     * Success reports the last packet's size, throttled by lastWarningTime.
     */
    class SendThread implements Runnable {
        @Override
        public void run() {
            DataNotifier.debug("PrinterPort", "start thread\uff1a"+Thread.currentThread().getName());
            try {
                while (opened) {
                    byte[] data = sendQueue.take();
                    PortResult sendResult=writeChunked(data);
                    if(sendResult.getCode()!=ResultCode.WriteDataSuccess){
                        //IO异常,要求重新连接或关闭串口
                        opened=false;
                        sendQueue.clear();
                        notifyFailure(sendResult.getMessage());
                        if (statusCallback != null) statusCallback.receive(-1);
                        continue;
                    }
                    //至多每2秒回调一次已发送的包大小
                    if(statusCallback!=null&&System.currentTimeMillis()-lastWarningTime>2000){
                        lastWarningTime=System.currentTimeMillis();
                        POSConnect.mainThreadExecutor.execute(()->{
                            if (statusCallback != null) {
                                statusCallback.receive(data.length);
                            }
                        });
                    }
                }
            } catch (InterruptedException e) {
                DataNotifier.debug("PrinterPort", "thread Interrupted:" + opened);
            }
            DataNotifier.debug("PrinterPort", "end thread\uff1a"+Thread.currentThread().getName());
        }
    }

    /**
     * Payloads under 512 bytes get one writeRaw and its own result. Longer ones are split: 1300
     * bytes become writes of 512, 512 and 276, and the first failure's result is returned at once.
     * An empty array still makes one writeRaw with count 0.
     */
    private PortResult writeChunked(byte[] data) {
        // 分包大小 512，超出则拆分
        int chunkSize = 512;
        if (data.length < chunkSize) {
            return writeRaw(data, 0, data.length);
        }
        int sent = 0;
        while (sent < data.length) {
            int toSend = Math.min(data.length - sent, chunkSize);
            PortResult res = writeRaw(data, sent, toSend);
            if (res.getCode() != ResultCode.WriteDataSuccess) return res;
            sent += toSend;
        }
        return new PortResult(ResultCode.WriteDataSuccess, "send " + data.length + " bytes.\n", data.length);
    }

}
