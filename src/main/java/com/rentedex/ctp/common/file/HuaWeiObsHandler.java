/*
 * Implements the remote file handler contract on an OBS object-storage client that the constructor
 * builds once from the loaded config and every method shares until closeClient is called. File
 * uploads are routed by size: files of at least 100 MiB go through an initiate, upload-parts,
 * complete multipart sequence, and smaller files and streams go through a single put. Listings
 * page through the bucket 1000 keys at a time, feeding each response's next marker back into the
 * request while the result is truncated. Most methods wrap ObsException in IOException, while the
 * default-bucket metadata lookup and getObject turn a 404 into null, which headFile, downLoadFile,
 * createNewFile, updateLastModify and appendUploadFile use to detect a missing object.
 */
package com.rentedex.ctp.common.file;

import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.AppendObjectRequest;
import com.obs.services.model.AppendObjectResult;
import com.obs.services.model.BucketQuota;
import com.obs.services.model.BucketStorageInfo;
import com.obs.services.model.BucketVersioningConfiguration;
import com.obs.services.model.CompleteMultipartUploadRequest;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.InitiateMultipartUploadRequest;
import com.obs.services.model.InitiateMultipartUploadResult;
import com.obs.services.model.ListObjectsRequest;
import com.obs.services.model.ObjectListing;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PartEtag;
import com.obs.services.model.PutObjectResult;
import com.obs.services.model.SetObjectMetadataRequest;
import com.obs.services.model.UploadPartRequest;
import com.obs.services.model.UploadPartResult;
import com.obs.services.model.fs.NewFileRequest;
import com.obs.services.model.fs.ObsFSFile;
import com.rentedex.ctp.common.file.exceptions.RemoteFileException;
import com.rentedex.ctp.common.file.model.CtpMetaData;
import com.rentedex.ctp.common.file.remote.RemoteFileHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 文件处理类，公共接口
 */
public class HuaWeiObsHandler implements RemoteFileHandler {

	/**
	 * Credentials and endpoint are copied from the loaded config, and bucketName is the default
	 * bucket used by every method that takes no bucket argument.
	 */
	private String ak;
	private String sk;
	private String endPoint;
	private String bucketName;

	/**
	 * 超过100M上传文件采用分片上传
	 */
	private final long BIG_FILE_LENGTH = 100 * 1024 * 1024L;

	/**
	 * 分片大小20M
	 */
	private final long PART_SIZE = 20 * 1024 * 1024L;

	/**
	 * obs的客户端对象
	 */
	private volatile ObsClient obsClient = null;


	/**
	 * Reads the config once and creates the client eagerly, so the handler is usable right after
	 * construction and keeps that client until closeClient.
	 */
	public HuaWeiObsHandler() {
		Config CONFIG = ConfigFileLoader.getConfig();

		this.ak = CONFIG.getAk();
		this.sk = CONFIG.getSk();
		this.endPoint = CONFIG.getEndPoint();
		this.bucketName = CONFIG.getBucketName();
		obsClient = new ObsClient(ak, sk, endPoint);
	}

	/**
	 * 关闭客户端等资源
	 * @throws IOException IO异常
	 */
    public void closeClient() throws IOException {
		if (obsClient != null) {
			obsClient.close();
		}
	}

	/**
	 * 上传文件到指定路径
	 * @param file 本地文件
	 * @param path 上传到OBS上的名称
	 * @param metadata 文件的元信息
	 * @throws IOException IOException
	 */
    public void upload(File file, String path, ObjectMetadata metadata) throws IOException {
		// Delegates with the configured default bucket, so the size-based routing below applies.
		this.upload(file, bucketName, path, metadata);
	}

	/**
	 * 上传文件到指定路径
	 * @param file 本地文件
	 * @param bucketName 桶名称
	 * @param path 上传到OBS上的名称
	 * @param metadata 文件的元信息
	 * @throws IOException IOException
	 */
    public void upload(File file, String bucketName, String path, ObjectMetadata metadata) throws IOException {
		long length = file.length();
		// The threshold is inclusive at 104,857,600 bytes: a 150 MiB file goes multipart, and a 99
		// MiB file goes through one putObject.
		if (length >= BIG_FILE_LENGTH) {
			multipartUpload(file, length, bucketName, path, metadata);
		} else {
			try {
				obsClient.putObject(bucketName, path, file, metadata);
			} catch (ObsException e) {
	           throw new IOException(e);
			}
		}
	}


	/**
	 * Metadata is optional here; with null the put uses the client overload without metadata, and
	 * the client's put result is returned.
	 */
	public PutObjectResult upload(InputStream inputStream, String bucketName, String path, ObjectMetadata metadata) throws IOException {
		PutObjectResult result = null;
		try {
			if (metadata == null) {
				result = obsClient.putObject(bucketName, path, inputStream);
			} else {
				result = obsClient.putObject(bucketName, path, inputStream, metadata);
			}
		} catch (ObsException e) {
			throw new IOException(e);
		}
		return result;
	}

	/**
	 * 分片上传大文件
	 * @param file 本地文件
	 * @param path 上传到OBS上的名称
	 * @return CompleteMultipartUploadResult
	 * @throws IOException IO异常
	 */
	public CompleteMultipartUploadResult multipartUpload(File file, String bucketName, String path, ObjectMetadata metadata)throws IOException {
		// The length is read once here and used for both part count and part size.
		long fileLength = file.length();
		return multipartUpload(file, fileLength, bucketName, path, metadata);

	}

	/**
	 * 分片上传大文件
	 * @param file 本地文件
	 * @param path 上传到OBS上的名称
	 * @return CompleteMultipartUploadResult
	 * @throws IOException IO异常
	 */
	public CompleteMultipartUploadResult multipartUpload(File file, Long length, String bucketName, String path, ObjectMetadata metadata)throws IOException {
		try {
			InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(bucketName, path);
			// 设置文件元数据
			request.setMetadata(metadata);

			// The upload id ties every part and the final completion together, so all requests
			// below must use the same bucket, key and id.
			InitiateMultipartUploadResult result = obsClient.initiateMultipartUpload(request);
			String uploadId = result.getUploadId();
			// 分片标签列表
			final List<PartEtag> partEtags = new ArrayList<PartEtag>();

			// Part count and size come from the same length: 150 MiB with 20 MiB parts gives 8
			// parts, 7 full ones and a 10 MiB remainder.
			int partNum = getPartNum(length);
			long thisPartSize = getThisPartSize(length);
			// 开始分片上传
			for (int i = 0; i < partNum; i++) {
				int partNumber = i + 1;
				// Parts are numbered from 1 and laid end to end, so part 3 (i = 2) starts at
				// offset 40 MiB.
				long offset = i * thisPartSize;

				UploadPartRequest partRequest = new UploadPartRequest(bucketName, path);
				partRequest.setUploadId(uploadId);
				partRequest.setPartNumber(partNumber);
				partRequest.setFile(file);
				partRequest.setPartSize(thisPartSize);
				partRequest.setOffset(offset);

				// Parts are sent one after another on the calling thread, and each ETag is kept
				// with its part number because completion needs the full list.
				UploadPartResult partResult = obsClient.uploadPart(partRequest);
				partEtags.add(new PartEtag(partResult.getEtag(), partResult.getPartNumber()));
			}

			//合成一个对象
			CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(bucketName, path, uploadId, partEtags);
			return obsClient.completeMultipartUpload(completeMultipartUploadRequest);
		} catch (ObsException e) {
			throw new IOException(e);
		}
	}

	/**
	 * 多线程分片上传大文件
	 * @param file 本地文件
	 * @param path 上传到OBS上的名称
	 * @return CompleteMultipartUploadResult
	 * @throws IOException IO异常
	 */
	public CompleteMultipartUploadResult multipartUploadByThreads(File file, String bucketName, String path, ObjectMetadata metadata)throws IOException {
		InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(bucketName, path);

		// 设置文件元数据
		request.setMetadata(metadata);
		final InitiateMultipartUploadResult result;
		try {
			// The upload is initiated on the calling thread, so a failure here throws before any
			// part task is queued.
			result = obsClient.initiateMultipartUpload(request);
		} catch (ObsException e) {
			throw new IOException(e);
		}
		long fileLength = file.length();
		final String uploadId = result.getUploadId();
		// 分片标签列表
		final List<PartEtag> partEtags = Collections.synchronizedList(new ArrayList<PartEtag>());
		final List<ObsException> failures = Collections.synchronizedList(new ArrayList<ObsException>());

		final int partNum = getPartNum(fileLength);
		final long thisPartSize = getThisPartSize(fileLength);
		// 开始分片上传

		ExecutorService executorService = Executors.newFixedThreadPool(10);
		for (int i = 0; i < partNum; i++) {
			// Each iteration captures its own final part number and offset for the task that runs
			// later.
			final int partNumber = i + 1;
			final long offset = i * thisPartSize;
			executorService.execute(new Runnable() {
				public void run() {
					final UploadPartRequest request = new UploadPartRequest(bucketName, path);
					request.setUploadId(uploadId);
					request.setPartNumber(partNumber);
					request.setFile(file);
					request.setPartSize(thisPartSize);
					request.setOffset(offset);
					try {
						UploadPartResult result = obsClient.uploadPart(request);
						partEtags.add(new PartEtag(result.getEtag(), result.getPartNumber()));
					} catch (ObsException e) {
						// Failures are collected instead of thrown, because an exception inside a
						// pool task would not reach this method's caller.
						failures.add(e);
					}
				}
			});

		}
		// shutdown accepts no new tasks but lets the queued parts run, and the loop then waits in
		// 5-second slices until every task has finished.
		executorService.shutdown();
		while (!executorService.isTerminated()) {
			try {
				executorService.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// An interrupt is printed and the wait simply continues.
				e.printStackTrace();
			}
		}
		// Completion is skipped when any part failed, and only the first collected failure is
		// rethrown.
		if (!failures.isEmpty()) {
			throw new IOException(failures.get(0));
		}

		//合成一个对象
		CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(bucketName, path, uploadId, partEtags);
		try {
			return obsClient.completeMultipartUpload(completeMultipartUploadRequest);
		} catch (ObsException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Uses the default bucket and maps 404 to null, which callers here treat as a missing object;
	 * other errors are wrapped.
	 */
	public ObjectMetadata getObjectMetadata(String path) throws IOException {
		try {
            return obsClient.getObjectMetadata(bucketName, path);
        } catch (ObsException e) {
			if(e.getResponseCode() == 404) {
				return null;
			}
			throw new IOException(e);
        }
    }


	/**
	 * 获取文件的元信息
	 * @param bucketName 桶名称
	 * @param path 上传到OBS上的名称
	 * @return ObjectMetadata
	 * @throws IOException IO异常
	 */
	public ObjectMetadata getObjectMetadata(String bucketName, String path) throws IOException {
		// Unlike the default-bucket overload, a missing object (404) surfaces as an IOException,
		// not null.
		try {
			return obsClient.getObjectMetadata(bucketName, path);
		} catch (ObsException e) {
			throw new IOException(e);
		}
	}

	/**
	 * 获取完整的ObsObject对象
	 * @param path 上传到OBS上的名称
	 * @return ObsObject
	 * @throws IOException IO异常
	 */
	public ObsObject getObject(String bucketName, String path) throws IOException {
		try {
			return obsClient.getObject(bucketName, path);
		} catch (ObsException e) {
			// Only a 404 becomes null; every other client error is wrapped.
			if (e.getResponseCode() != 404) {
				throw new IOException(e);
			} else {
				return null;
			}
		}
	}

	/**
	 * 获取带版本号的对象
	 * @param path 上传到OBS上的名称
	 * @return ObsObject
	 * @throws IOException IO异常
	 */
	public ObsObject getObjectByVersion(String bucketName, String path, String versionId) throws IOException {
		try {
			return obsClient.getObject(bucketName, path, versionId);
		} catch (ObsException e) {
			throw new IOException(e);
		}
	}

	/**
	 * 获取桶的版本信息
	 * @return BucketVersioningConfiguration
	 * @throws IOException IO异常
	 */
	public BucketVersioningConfiguration getBucketVersions(String bucketName) throws IOException {
		try {
			return obsClient.getBucketVersioning(bucketName);
		} catch (ObsException e) {
			throw new IOException(e);
		}
	}

	@Override
	public List<String> listAll(String filePrefix) throws IOException {
		// Collects just the keys from the full paged listing of the default bucket under the
		// prefix.
		List<ObsObject> objectList = this.listAllByPrefix(bucketName, filePrefix);
		List<String> list = new ArrayList<>();
		for (ObsObject obsObject : objectList) {
			list.add(obsObject.getObjectKey());
		}
		return list;
	}

	@Override
	public List<String> listDir(String fileDir, boolean recursion) throws IOException {
		// Page size is 1000; a null or empty directory lists the whole bucket.
		ListObjectsRequest request = new ListObjectsRequest(bucketName);
		request.setMaxKeys(1000);
		if(fileDir != null && !fileDir.isEmpty()){
			request.setPrefix(fileDir);
		}

		List<String> keyList = new ArrayList<String>();
		ObjectListing result;
		try {
			do {
				result = obsClient.listObjects(request);
				List<ObsObject> objects = result.getObjects();
				for (ObsObject obj : objects) {
					String objectKey = obj.getObjectKey();
					// With recursion every key under the prefix is kept; otherwise only direct
					// children are kept, whose remainder after the directory contains no further
					// separator.
					if(recursion) {
						keyList.add(objectKey);
					} else {
						String substring;
						// With a trailing separator the cut starts one character earlier, so for
						// "docs/" the key "docs/a.txt" gives "/a.txt", which becomes "a.txt" and
						// is kept, while "docs/sub/b.txt" gives "sub/b.txt" and is dropped.
						if(fileDir.endsWith("/") || fileDir.endsWith("\\")) {
							substring = objectKey.substring(fileDir.length() - 1);
						} else {
							substring = objectKey.substring(fileDir.length());

						}
						// The directory marker itself, such as "docs/" under "docs/", leaves only
						// separators and is skipped.
						if(substring != null && !substring.isEmpty()) {
							while(substring.startsWith("/") || substring.startsWith("\\")) {
								substring = substring.substring(1);
							}
							if(substring != null && !substring.isEmpty() && !substring.contains("/") && !substring.contains("\\")) {
								keyList.add(objectKey);
							}
						}
					}
				}

				// The next marker starts the following page; the loop stops once a result is not
				// truncated.
				request.setMarker(result.getNextMarker());
			} while (result.isTruncated());
		} catch (ObsException e) {
			throw new IOException(e);
		}

		return keyList;
	}

	@Override
	public boolean updateMeta(String name, Map<String, String> meta) throws IOException {
		try {
			// Content type and expiry are copied from the current metadata into the request before
			// the given entries are added as user metadata.
			ObjectMetadata current = obsClient.getObjectMetadata(this.bucketName, name);
			SetObjectMetadataRequest request = new SetObjectMetadataRequest(this.bucketName, name);
			request.setContentType(current.getContentType());
			request.setExpires(current.getExpires());
			request.addAllUserMetadata(meta);
			obsClient.setObjectMetadata(request);
			return true;
		} catch (ObsException e) {
			// Any client error, a missing object included, is reported with the missing-file
			// message.
			throw new IOException("文件不存在", e);
		}
	}



	@Override
	public boolean updateLastModify(String name, long lastModify) throws IOException {
		// A missing object raises RemoteFileException before any update is sent.
		ObjectMetadata objectMetadata = this.getObjectMetadata(name);
		if (objectMetadata == null) {
			throw new RemoteFileException("文件不存在");
		}
		SetObjectMetadataRequest request = new SetObjectMetadataRequest(this.bucketName, name);
		request.setContentType(objectMetadata.getContentType());
		request.setExpires(objectMetadata.getExpires());
		// Stored as decimal text under user key "lastModify", so 1700000000000 becomes
		// "1700000000000".
		request.addUserMetadata("lastModify", String.valueOf(lastModify));
		try {
			obsClient.setObjectMetadata(request);
			return true;
		} catch (ObsException e) {
			throw new IOException("修改lastModify异常", e);
		}
	}

	@Override
	public long getTotalSpace() throws IOException {
		try {
			// Returns the quota value configured on the default bucket.
			BucketQuota bucketQuota = obsClient.getBucketQuota(bucketName);
			return bucketQuota.getBucketQuota();
		} catch (ObsException e) {
			throw new IOException(e);
		}
	}

	@Override
	public long getUsableSpace() throws IOException {
		try {
			// Returns the size reported by the bucket's storage info.
			BucketStorageInfo bucketStorageInfo = obsClient.getBucketStorageInfo(bucketName);
			return bucketStorageInfo.getSize();
		} catch (ObsException e) {
			throw new IOException(e);
		}
	}

	@Override
	public boolean copyFile(String sourceName, String targetName) throws IOException {
		try {
			// Copies within the default bucket only, and returns true whenever no exception is
			// thrown.
			obsClient.copyObject(bucketName, sourceName, bucketName, targetName);
			return true;
		} catch (ObsException e) {
			throw new IOException(e);
		}
	}

	/**
	 * 根据传入的参数查询文件
	 * @param prefix 前缀
	 * @param maxKeys 取最大数量
	 * @return ObjectListing
	 */
	public ObjectListing listObjectByPrefix(String bucketName, String prefix, int maxKeys) {

		// Fetches a single page of at most maxKeys entries, and client exceptions propagate
		// unwrapped.
		ListObjectsRequest request = new ListObjectsRequest(bucketName);
		request.setMaxKeys(maxKeys);
		if(prefix != null && !prefix.isEmpty()){
			request.setPrefix(prefix);
		}
		return obsClient.listObjects(request);
	}

	/**
	 * 获取文件夹下所有的文件
	 * @param prefix 前缀
	 * @return List<ObsObject>
	 * @throws IOException IO异常
	 */
	public List<ObsObject> listAllByPrefix(String bucketName, String prefix) throws IOException {

		// Accumulates every page under the prefix, 1000 keys per request.
		ArrayList<ObsObject> objList = new ArrayList<ObsObject>();
		ListObjectsRequest request = new ListObjectsRequest(bucketName);
		if(prefix != null && !prefix.isEmpty()) {
			request.setPrefix(prefix);
		}
		request.setMaxKeys(1000);
		ObjectListing result;
		try {
			do {
				result = obsClient.listObjects(request);
				objList.addAll(result.getObjects());

				request.setMarker(result.getNextMarker());
			} while (result.isTruncated());
		} catch (ObsException e) {
			throw new IOException(e);
		}

		return objList;
	}

	/**
	 * Ceiling division by the chosen part size: 150 MiB gives 7 with a remainder, so 8, and
	 * exactly 200 MiB gives 10 with no extra part.
	 */
	private int getPartNum(long length) {
		long thisPartSize = getThisPartSize(length);
		Long fileLength = length;
		Long partNum = fileLength / thisPartSize;
		if (length % thisPartSize != 0) {
			partNum = partNum + 1;
		}
		return partNum.intValue();
	}

	// 分片数不超过10000，超过则分片大小翻倍
	private long getThisPartSize(long length) {
		long fileLength = length;
		long thisPartSize = PART_SIZE;
		// For 300 GiB (307,200 MiB), 307,200 / 20 = 15,360 is over 10000, so the size doubles to
		// 40 MiB, giving 7,680.
		while (fileLength / thisPartSize > 10000) {
			thisPartSize = thisPartSize * 2;
		}
		return thisPartSize;
	}

	@Override
	public CtpMetaData headFile(String fileName) throws IOException {
		// Returns null for a missing object, otherwise copies each metadata field into the
		// handler's own model.
		ObjectMetadata objectMetadata = this.getObjectMetadata(fileName);
		if(objectMetadata == null) {
		    return null;
		}
		CtpMetaData ctpMetaData = new CtpMetaData();
		// 该值在未设置的时候，默认值为 false
		ctpMetaData.setAppendable(objectMetadata.isAppendable());
		ctpMetaData.setCacheControl(objectMetadata.getCacheControl());
		ctpMetaData.setContentDisposition(objectMetadata.getContentDisposition());
		ctpMetaData.setContentEncoding(objectMetadata.getContentEncoding());
		ctpMetaData.setContentLanguage(objectMetadata.getContentLanguage());
		ctpMetaData.setContentLength(objectMetadata.getContentLength());
		ctpMetaData.setContentMd5(objectMetadata.getContentMd5());
		ctpMetaData.setContentType(objectMetadata.getContentType());
		ctpMetaData.setEtag(objectMetadata.getEtag());
		ctpMetaData.setExpires(objectMetadata.getExpires());
		ctpMetaData.setLastModified(objectMetadata.getLastModified());
		ctpMetaData.setNextPosition(objectMetadata.getNextPosition());
		// All metadata from the client, not only user entries, goes into the user-metadata field.
		ctpMetaData.setUserMetadata(objectMetadata.getAllMetadata());
		ctpMetaData.setWebSiteRedirectLocation(objectMetadata.getWebSiteRedirectLocation());
		return ctpMetaData;
	}

	@Override
	public InputStream downLoadFile(String fileName) throws IOException {
		// A missing object becomes FileNotFoundException, and the returned content stream is the
		// caller's to read and close.
		ObsObject object = getObject(bucketName, fileName);
		if(object == null) {
		    throw new FileNotFoundException(fileName);
		}
		return object.getObjectContent();
	}

	@Override
	public void uploadFile(String fileName, InputStream inputStream) throws IOException {
		try {
			// Uploads the stream to the default bucket with no metadata.
			upload(inputStream, bucketName, fileName, null);
		} catch (ObsException e) {
			throw new IOException("上传文件异常",  e.getCause());
		}
	}

	@Override
	public void uploadFile(String fileName, File file) throws IOException {
		try {
			// Passes null metadata, and the size-based routing still applies.
			upload(file, fileName, null);
		} catch (ObsException e) {
			throw new IOException("上传文件异常", e);
		}
	}

	@Override
	public void uploadFile(String fileName, File file, CtpMetaData metaData) throws IOException {
		try {
			if(metaData == null) {
				upload(file, fileName, null);
			} else {
				// Mirrors headFile's mapping in reverse, turning the handler's model into client
				// metadata.
				ObjectMetadata ctpMetaData = new ObjectMetadata();
				//        该值在未设置的时候，默认值为 false
				ctpMetaData.setAppendable(metaData.isAppendable());
				ctpMetaData.setCacheControl(metaData.getCacheControl());
				ctpMetaData.setContentDisposition(metaData.getContentDisposition());
				ctpMetaData.setContentEncoding(metaData.getContentEncoding());
				ctpMetaData.setContentLanguage(metaData.getContentLanguage());
				ctpMetaData.setContentLength(metaData.getContentLength());
				ctpMetaData.setContentMd5(metaData.getContentMd5());
				ctpMetaData.setContentType(metaData.getContentType());
				ctpMetaData.setEtag(metaData.getEtag());
				ctpMetaData.setExpires(metaData.getExpires());
				ctpMetaData.setLastModified(metaData.getLastModified());
				ctpMetaData.setNextPosition(metaData.getNextPosition());
				ctpMetaData.setUserMetadata(metaData.getAllMetadata());
				ctpMetaData.setWebSiteRedirectLocation(metaData.getWebSiteRedirectLocation());
				upload(file, fileName, ctpMetaData);
			}
		} catch (ObsException e) {
            throw new IOException("上传文件异常", e);
		}
	}

	@Override
	public void uploadFile(String fileName, InputStream inputStream, CtpMetaData metaData) throws IOException {
		try {
			// metaData must be non-null, because unlike the File overload there is no null branch.
			ObjectMetadata ctpMetaData = new ObjectMetadata();
			//        该值在未设置的时候，默认值为 false
			ctpMetaData.setAppendable(metaData.isAppendable());
			ctpMetaData.setCacheControl(metaData.getCacheControl());
			ctpMetaData.setContentDisposition(metaData.getContentDisposition());
			ctpMetaData.setContentEncoding(metaData.getContentEncoding());
			ctpMetaData.setContentLanguage(metaData.getContentLanguage());
			ctpMetaData.setContentLength(metaData.getContentLength());
			ctpMetaData.setContentMd5(metaData.getContentMd5());
			ctpMetaData.setContentType(metaData.getContentType());
			ctpMetaData.setEtag(metaData.getEtag());
			ctpMetaData.setExpires(metaData.getExpires());
			ctpMetaData.setLastModified(metaData.getLastModified());
			ctpMetaData.setNextPosition(metaData.getNextPosition());
			ctpMetaData.setUserMetadata(metaData.getAllMetadata());
			ctpMetaData.setWebSiteRedirectLocation(metaData.getWebSiteRedirectLocation());
			upload(inputStream, bucketName, fileName, ctpMetaData);
		} catch (ObsException e) {
			throw new IOException("上传文件异常",  e);
		}
	}

	@Override
	public boolean createNewFile(String fileName) throws IOException {
		// An existing object counts as success, and nothing is written.
		ObjectMetadata objectMetadata = this.getObjectMetadata(fileName);
		if(objectMetadata != null) {
		    return true;
		}
		try {
			NewFileRequest newFileRequest = new NewFileRequest(bucketName, fileName);
			// Success is judged only by the client returning a non-null file handle.
			ObsFSFile obsFSFile = obsClient.newFile(newFileRequest);
			return obsFSFile != null;
		} catch (ObsException e) {
			throw new IOException("创建文件异常",  e);
		}
	}

	@Override
	public boolean deleteFile(String fileName) throws IOException {
		try {
			// Returns true whenever the delete call throws nothing.
			obsClient.deleteObject(bucketName,fileName);
			return true;
		} catch (ObsException e) {
			throw new IOException("删除文件异常",  e);
		}
	}

	@Override
	public boolean mkdir(String newDir) throws IOException {
		// Appends the platform's File.separator, so "logs" becomes "logs/" on Unix and "logs\" on
		// Windows, before creating the marker object.
		if(newDir.endsWith(File.separator)) {
		    return createNewFile(newDir);
		} else {
			newDir = newDir + File.separator;
			return createNewFile(newDir);
		}
	}

	@Override
	public void uploadFile(File file) throws IOException {
		try {
			// The key is the file's absolute local path, with empty metadata.
			upload(file, file.getAbsolutePath(), new ObjectMetadata());
		} catch (ObsException e) {
			throw new IOException("上传文件异常", e);
		}

	}

	@Override
	public void appendUploadFile(String fileName, InputStream inputStream) throws IOException {
		try {
			ObjectMetadata objectMetadata = getObjectMetadata(fileName);
			// With no existing object there is nothing to append to, so the stream is uploaded as
			// a new object.
			if(objectMetadata == null) {
			    uploadFile(fileName, inputStream);
			    return;
			}
			// A random UUID key in the same bucket holds the combined content until it is copied
			// over the original.
			String tempKey = UUID.randomUUID().toString();

			AppendObjectRequest request = new AppendObjectRequest();
			request.setBucketName(bucketName);
			request.setObjectKey(tempKey);
			//按照追加写的方式创建临时对象，先写入原文件内容
			request.setPosition(0L);
			InputStream srcInputStream = downLoadFile(fileName);
			request.setInput(srcInputStream);

			AppendObjectResult appendObjectResult = obsClient.appendObject(request);

			// The next position equals the bytes written so far, so a 500-byte original makes the
			// new data start at 500.
			long nextPosition = appendObjectResult.getNextPosition();
			request.setPosition(nextPosition);
			request.setInput(inputStream);
			//把新的输入流追加到对象末尾
			obsClient.appendObject(request);

			// The temporary object replaces the original by copy, and the temporary key is deleted
			// afterwards.
			obsClient.copyObject(bucketName, tempKey, bucketName, fileName);

			obsClient.deleteObject(bucketName, tempKey);
		} catch (ObsException e) {
			throw new IOException("追加写异常", e);
		}
	}

	@Override
	public boolean renameTo(String from, String to) throws IOException {
		// Renames by streaming the source down and up again under the new key; the source is
		// deleted only after that upload returns.
		this.upload(downLoadFile(from), bucketName, to, null);
		this.deleteFile(from);
		return true;
	}

	@Override
    public String getUrl(String path) {
		// No URL is produced here; every call returns null.
		return null;
	}

	public void deleteAll() throws IOException {
		// Each pass lists the first page of the bucket without a marker, because the keys deleted
		// in the previous pass drop out of the listing; the loop ends after a listing that is not
		// truncated.
		boolean truncate = true;
		int totalNum = 0;
		ObjectListing objectListing;
        try {
			while(truncate) {
				objectListing = obsClient.listObjects(bucketName);
				truncate = objectListing.isTruncated();

				List<ObsObject> objects = objectListing.getObjects();
				totalNum += objects.size();
				for (ObsObject object: objects) {
					obsClient.deleteObject(bucketName, object.getObjectKey());
				}
			}
		} catch (ObsException e) {
            throw new IOException("删除所有文件异常", e);
        }
	}
}
