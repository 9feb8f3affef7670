/*
 * Produces avatar PNGs for members, org units, posts, groups and other named items. It draws short
 * text taken from each name onto a colored square and stores the result under a "fontimage"
 * folder. Each file name is an MD5 of the shown text plus the width, so an image that already
 * exists on disk is reused instead of redrawn. Member images also use an in-memory set of known
 * hashes and per-hash latches so that only one thread renders a given image. Group avatars are
 * composed from member images and written into a dated partition folder. At startup a background
 * thread pre-renders images for members who have no custom avatar.
 */
package com.rentedex.ctp.common.fontimage.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.filemanager.manager.PartitionManager;
import com.rentedex.ctp.common.fontimage.FontImageManger;
import com.rentedex.ctp.common.fontimage.FontImageShapeEnum;
import com.rentedex.ctp.common.fontimage.FontImageUtil;
import com.rentedex.ctp.common.fontimage.GroupManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.Strings;

import java.awt.Color;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;

/**
 * Its collaborators are injected through setters, except GroupManager, which is looked up lazily
 * from the application context.
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class FontImageManagerImpl implements FontImageManger, SystemInitializer {
  private static Log log = CtpLogFactory.getLog(FontImageManagerImpl.class);

  protected OrgManager orgManager;

  private CustomizeManager customizeManager;

  private FileManager fileManager;
  private PartitionManager partitionManager;

  /**
   * Once set, the person folder is no longer checked on disk for this instance's lifetime.
   */
  private boolean personDirExists = false;
  private GroupManager groupManager;
  /**
   * Hashes whose member PNG is known to exist, which lets repeat calls return without touching the
   * file system; entries are never removed.
   */
  private final Set<String> fontImageSet = ConcurrentHashMap.newKeySet();

  public PartitionManager getPartitionManager() {
    return this.partitionManager;
  }

  public void setPartitionManager(PartitionManager partitionManager) {
    this.partitionManager = partitionManager;
  }

  /**
   * Caches the first GroupManager bean found. If none is registered it returns null, and the next
   * call looks again.
   */
  public GroupManager getGroupManager() {
    if (this.groupManager == null) {
      Map<String, GroupManager> beans = AppContext.getBeansOfType(GroupManager.class);
      if (MapUtils.isNotEmpty(beans)) {
        Iterator iterator = beans.values().iterator();
        if (iterator.hasNext()) {
          GroupManager manager = (GroupManager)iterator.next();
          this.groupManager = manager;
        }
      }
    }
    return this.groupManager;
  }

  public CustomizeManager getCustomizeManager() {
    return this.customizeManager;
  }

  public void setCustomizeManager(CustomizeManager customizeManager) {
    this.customizeManager = customizeManager;
  }

  public FileManager getFileManager() {
    return this.fileManager;
  }

  public void setFileManager(FileManager fileManager) {
    this.fileManager = fileManager;
  }

  public OrgManager getOrgManager() {
    return this.orgManager;
  }

  public void setOrgManager(OrgManager orgManager) {
    this.orgManager = orgManager;
  }

  /**
   * An unknown member id gets the default "pic.gif" URL instead of a generated image.
   */
  public String getFontImagePathForStaffName(Long memberId, Integer maxWidth) throws BusinessException {
    V3xOrgMember v3xOrgMember = this.orgManager.getMemberById(memberId);
    if (v3xOrgMember == null)
    {
      return SystemEnvironment.getContextPath() + "/apps_res/v3xmain/images/personal/pic.gif";
    }
    return getFontImagePathForStaffName(memberId, v3xOrgMember.getName(), maxWidth);
  }

  private String getFontImagePathForStaffName(Long memberId, String name, Integer maxWidth)
  {
    // The width argument is overwritten here, so every member image is rendered 200 pixels square
    // and hashed with "200", whatever the caller asks for.
    maxWidth = Integer.valueOf(200);
    if (name == null)
    {
      return SystemEnvironment.getContextPath() + "/apps_res/v3xmain/images/personal/pic.gif";
    }

    String showContent = FontImageUtil.getShowFontsForMember(name);

    // Adding the width to the hashed text keeps images of different sizes from sharing a file
    // name; the color choice below hashes the text alone.
    String md5forShowContent = FontImageUtil.getMd5(showContent + maxWidth);
    String imageSrc = String.format("%s/fontimage/person/%s.png", new Object[] { SystemEnvironment.getContextPath(), md5forShowContent });

    // Fast path: the hash was already rendered or found on disk earlier.
    if (this.fontImageSet.contains(md5forShowContent)) {
      return imageSrc;
    }
    File personimageDir = new File(SystemEnvironment.getApplicationFolder() + File.separator + "fontimage", "person");

    // mkdirs creates "fontimage" and "person" together when both are missing.
    if (!this.personDirExists) {
      if (!personimageDir.exists()) {
        personimageDir.mkdirs();
      }
      this.personDirExists = true;
    }

    File memberPngFile = new File(personimageDir, md5forShowContent + ".png");
    if (memberPngFile.exists()) {
      this.fontImageSet.add(md5forShowContent);
      return imageSrc;
    }

    // Only the latch owner creates the image; other threads wait for it to finish
    Pair<Boolean, CountDownLatch> pair = getCountDownLatch(md5forShowContent);
    // The owner renders the image; every other thread blocks on the same latch until the owner
    // finishes.
    if (pair.getLeft().booleanValue())
      try {
        // The color is picked by hash modulo the palette size, so the same name always gets the
        // same color. For example, a hash value of 1234 with 8 colors gives index 1234 % 8 = 2.
        Long md5LongNum = FontImageUtil.getLongValueForMd5(FontImageUtil.getMd5(showContent));
        int memberColorLenth = FontImageUtil.memberColorArray.length;
        Long index = Long.valueOf(md5LongNum.longValue() % memberColorLenth);
        Color color = FontImageUtil.memberColorArray[index.intValue()];
        FontImageUtil.createImage(showContent, FontImageUtil.loadFont(showContent, maxWidth), memberPngFile, maxWidth.intValue(), maxWidth.intValue(), color, FontImageShapeEnum.Square);
        this.fontImageSet.add(md5forShowContent);
      } catch (Exception e) {
        // A render failure is only logged; the URL below is still returned, and no hash is
        // recorded in the set.
        log.error("", e);
      } finally {
        // Counting down and removing under the same lock used by getCountDownLatch means a later
        // caller either sees the finished latch or creates a fresh one. After a failed render,
        // that fresh owner retries the drawing.
        synchronized (this.countDownLatchs) {
          pair.getRight().countDown();
          this.countDownLatchs.remove(md5forShowContent);
        }
      }
    else {
      try
      {
        // Waiters return the URL whether or not the owner succeeded; an interrupt is logged and
        // the URL is returned early.
        pair.getRight().await();
      } catch (InterruptedException e) {
        log.error("", e);
      }
    }

    return imageSrc;
  }

  /**
   * Holds one latch per hash that is currently being rendered; entries live only while their
   * render is in progress.
   */
  private volatile Map<String, CountDownLatch> countDownLatchs = new ConcurrentHashMap();

  /**
   * Double-checked insert: the first read is unlocked, and the second read under the lock decides
   * ownership. Only the thread that puts the new latch gets true, so concurrent callers for one
   * key see exactly one owner.
   */
  private Pair<Boolean, CountDownLatch> getCountDownLatch(String lockKey) {
    CountDownLatch countDownLatch = this.countDownLatchs.get(lockKey);
    boolean isOwer = false;
    if (countDownLatch == null) {
      synchronized (this.countDownLatchs)
      {
        countDownLatch = this.countDownLatchs.get(lockKey);
        if (countDownLatch == null) {
          countDownLatch = new CountDownLatch(1);
          isOwer = true;
          this.countDownLatchs.put(lockKey, countDownLatch);
        }
      }
    }
    return Pair.of(Boolean.valueOf(isOwer), countDownLatch);
  }

  /**
   * Unlike member images, unit images are rendered with no in-memory cache or latch, so concurrent
   * first calls for one name may draw the same file more than once.
   */
  public String getFontImagePathForOrgUnit(Long orgId, Integer maxWidth) throws BusinessException {
    if (maxWidth == null) {
      maxWidth = Integer.valueOf(400);
    }
    V3xOrgUnit orgUnit = this.orgManager.getUnitById(orgId);
    if (orgUnit == null)
    {
      return SystemEnvironment.getContextPath() + "/apps_res/v3xmain/images/personal/pic.gif";
    }
    String unitName = orgUnit.getName();

    String baseFolder = SystemEnvironment.getApplicationFolder();
    File fontImageDir = new File(baseFolder, "fontimage");
    if (!fontImageDir.exists()) {
      fontImageDir.mkdir();
    }
    File orgDir = new File(fontImageDir, "org");
    if (!orgDir.exists()) {
      orgDir.mkdir();
    }

    // Units and posts show only the result of getFirstLetter on the name, so two names with the
    // same first letter share one file at the same width.
    String showContext = FontImageUtil.getFirstLetter(unitName);
    String md5forShowContent = FontImageUtil.getMd5(showContext + maxWidth);
    File deptPngFile = new File(orgDir, md5forShowContent + ".png");
    String imageSrc = SystemEnvironment.getContextPath() + "/fontimage/org/" + md5forShowContent + ".png";
    if (deptPngFile.exists()) {
      return imageSrc;
    }
    Long md5LongNum = FontImageUtil.getLongValueForMd5(FontImageUtil.getMd5(showContext));
    int unitColorLenth = FontImageUtil.detpColorArray.length;
    Long index = Long.valueOf(md5LongNum.longValue() % unitColorLenth);
    Color color = FontImageUtil.detpColorArray[index.intValue()];
    FontImageUtil.createImage(showContext, FontImageUtil.loadFont(showContext, maxWidth), deptPngFile, maxWidth.intValue(), maxWidth.intValue(), color, FontImageShapeEnum.Square);
    return imageSrc;
  }

  /**
   * Turns an image URL back into a file under the application folder by dropping the first two "/"
   * segments. For "/app/fontimage/person/x.png" the split is ["", "app", "fontimage", "person",
   * "x.png"], giving folder/fontimage/person/x.png. This holds only when the context path is one
   * segment.
   */
  private File getFontImageFile(String imagePath) {
    String[] imagePathArray = imagePath.split("/");

    String fileStr = SystemEnvironment.getApplicationFolder();
    for (int i = 2; i < imagePathArray.length; i++) {
      fileStr = fileStr + File.separator + imagePathArray[i];
    }
    return new File(fileStr);
  }

  /**
   * The post is used without a null check, so an unknown id fails here instead of falling back to
   * the default picture.
   */
  public String getFontImagePathForPost(Long postId, Integer maxWidth) throws BusinessException {
    if (maxWidth == null) {
      maxWidth = Integer.valueOf(400);
    }
    V3xOrgPost orgPost = this.orgManager.getPostById(postId);
    String postName = orgPost.getName();

    String baseFolder = SystemEnvironment.getApplicationFolder();
    File fontImageDir = new File(baseFolder, "fontimage");
    if (!fontImageDir.exists()) {
      fontImageDir.mkdir();
    }
    File postDir = new File(fontImageDir, "post");
    if (!postDir.exists()) {
      postDir.mkdir();
    }

    String showContext = FontImageUtil.getFirstLetter(postName);
    String md5forShowContent = FontImageUtil.getMd5(showContext + maxWidth);
    File postPngFile = new File(postDir, md5forShowContent + ".png");
    String imageSrc = SystemEnvironment.getContextPath() + "/fontimage/post/" + md5forShowContent + ".png";
    if (postPngFile.exists()) {
      return imageSrc;
    }
    Long md5LongNum = FontImageUtil.getLongValueForMd5(showContext);
    int unitColorLenth = FontImageUtil.detpColorArray.length;
    Long index = Long.valueOf(md5LongNum.longValue() % unitColorLenth);
    Color color = FontImageUtil.detpColorArray[index.intValue()];
    FontImageUtil.createImage(showContext, FontImageUtil.loadFont(showContext, maxWidth), postPngFile, maxWidth.intValue(), maxWidth.intValue(), color, FontImageShapeEnum.Square);
    return imageSrc;
  }

  /**
   * Returns a file-system path inside today's partition folder, not a URL. Member images are
   * gathered before the existing-file check, so a member's font image may be rendered even when
   * the group PNG already exists.
   */
  public String getGroupImagePath(String groupId, Long[] memberIds, Integer maxWidth)
    throws Exception
  {
    if (maxWidth == null) {
      maxWidth = Integer.valueOf(400);
    }
    // At least two member ids are required; fewer throws BusinessException.
    if ((memberIds == null) || (memberIds.length < 2)) {
      log.error("传入的组成员的个数小于1,无法生成组头像");
      throw new BusinessException("传入的组成员的个数小与1个,无法生成组头像");
    }

    String baseFolder = SystemEnvironment.getApplicationFolder();

    String groupFolder = this.partitionManager.getPartitionPath(new Date(), true);
    File fontImageDir = new File(groupFolder, "fontimage");
    if (!fontImageDir.exists()) {
      fontImageDir.mkdir();
    }
    File groupDir = new File(fontImageDir, "group");
    if (!groupDir.exists()) {
      groupDir.mkdir();
    }

    File[] memberImageFiles = new File[memberIds.length];
    // Because this is a set of File objects, members that resolve to the same image file are
    // included only once in the composition.
    Set imageSet = new HashSet();
    StringBuilder memberIdsBuffer = new StringBuilder("");
    for (int j = 0; j < memberIds.length; j++) {
      Long memberId = memberIds[j];
      memberIdsBuffer.append(memberId);

      String fileName = null;
      try {
        fileName = this.customizeManager.getCustomizeValue(memberId, "avatar");
      } catch (Exception e) {
        log.error("个人头像获取错误，可忽略!");
      }
      Long fileId = null;
      File personalFile = null;
      if ((fileName != null) && (!Strings.equals("pic.gif", fileName)))
      {
        fileName = fileName.replaceAll(" on", " son");
        // An avatar value such as "fileId=123&x=y" yields file id 123, taken from the first "&"
        // part split on "=".
        if (fileName.startsWith("fileId")) {
          String[] fileNameArray = fileName.split("&");
          if (fileNameArray.length > 0) {
            String[] fileIdArray = fileNameArray[0].split("=");
            fileId = Long.valueOf(fileIdArray[1]);
          }
        }
      }
      if (fileId != null) {
        try {
          personalFile = this.fileManager.getFile(fileId);
        }
        catch (Exception e) {
          // If the stored file cannot be fetched, that member is left out of the group image.
          continue;
        }
      } else {
        String personFilePath = "";

        // Members with no custom avatar or with the default one get their generated font image.
        // Other names are resolved under the personal images folder through getFontImageFile.
        if ((fileName == null) || (Strings.equals("pic.gif", fileName)))
          personFilePath = getFontImagePathForStaffName(memberId, maxWidth);
        else {
          personFilePath = SystemEnvironment.getContextPath() + "/apps_res/v3xmain/images/personal/" + fileName;
        }

        personalFile = getFontImageFile(personFilePath);
      }
      imageSet.add(personalFile);
    }
    String imageSrc = groupFolder + "/fontimage/group/" + groupId + ".png";
    File des = new File(imageSrc);

    if (des.exists()) {
      return imageSrc;
    }
    // Refuses to write outside the partition's fontimage folder, since groupId is part of the
    // path.
    if (!FileUtil.inDirectory(des, fontImageDir)) {
      throw new UnsupportedOperationException("传入的图片路径必须在指定目录下！");
    }

    // When no member image was collected, a fixed placeholder image is copied to the destination
    // instead.
    if ((imageSet == null) || (imageSet.isEmpty()))
    {
      FileUtil.copyFile(new File(baseFolder + "/apps_res/uc/dist/static/img/groupPhotoError.png"), des);
    }
    else {
      // groupImage names the same file as des: the group folder joined with groupId.png.
      memberImageFiles = (File[])imageSet.toArray(new File[0]);

      File groupImage = new File(groupDir, groupId + ".png");
      Long md5LongNum = FontImageUtil.getLongValueForMd5(groupId);
      int unitColorLenth = FontImageUtil.detpColorArray.length;
      Long index = Long.valueOf(md5LongNum.longValue() % unitColorLenth);
      Color color = FontImageUtil.detpColorArray[index.intValue()];
      log.info("开始创建群组头像,groupId=" + groupId + ">>>>>>>输出路径为" + groupImage.getAbsolutePath());
      try {
        // A compose failure is logged and the path is still returned, although the file may not
        // exist.
        FontImageUtil.createComposeImage(memberImageFiles, groupImage, maxWidth
          .intValue(), maxWidth.intValue(), color);
      } catch (Exception e) {
        log.error(e.getLocalizedMessage(), e);
      }
    }
    return imageSrc;
  }

  /**
   * Draws on at most five group members. With no GroupManager or no member list it falls back to a
   * lettered image of the group name.
   */
  public String getGroupImagePath(String groupId, String groupName, Integer maxWidth)
    throws Exception
  {
    if (maxWidth == null) {
      maxWidth = Integer.valueOf(400);
    }
    String baseFolder = this.partitionManager.getPartitionPath(new Date(), true);
    File fontImageDir = new File(baseFolder, "fontimage");
    if (!fontImageDir.exists()) {
      fontImageDir.mkdir();
    }
    File groupDir = new File(fontImageDir, "group");
    if (!groupDir.exists()) {
      groupDir.mkdir();
    }
    File groupAvatarFile = new File(groupDir, groupId + ".png");
    String path = baseFolder + "/fontimage/group/" + groupId + ".png";
    if (groupAvatarFile.exists()) {
      return path;
    }
    Long[] memberIds = null;
    GroupManager manager = getGroupManager();
    if (manager != null) {
      String[] strs = manager.getGroupMemberIdArray(groupId);
      if (strs != null) {
        // A non-numeric member id makes Long.valueOf throw NumberFormatException. A list with
        // fewer than two ids makes the other overload throw.
        int lenght = strs.length > 5 ? 5 : strs.length;
        memberIds = new Long[lenght];
        for (int i = 0; i < lenght; i++) {
          String str = strs[i];
          long memberId = Long.valueOf(str).longValue();
          memberIds[i] = Long.valueOf(memberId);
        }
      }
    }
    if (memberIds == null)
      path = getImagePathForCommonUse(groupId, groupName, null);
    else {
      // Passing null lets the callee apply its own default width of 400.
      path = getGroupImagePath(groupId, memberIds, null);
    }
    return path;
  }

  public String getImagePathForCommonUse(String commonId, String commonName, Integer maxWidth) throws Exception
  {
    if (maxWidth == null) {
      maxWidth = Integer.valueOf(400);
    }
    // This overrides both the caller's width and the 400 default, so common images are always 200
    // pixels.
    maxWidth = Integer.valueOf(200);
    String baseFolder = SystemEnvironment.getApplicationFolder();
    File fontImageDir = new File(baseFolder, "fontimage");
    if (!fontImageDir.exists()) {
      fontImageDir.mkdir();
    }
    File groupDir = new File(fontImageDir, "common");
    if (!groupDir.exists()) {
      groupDir.mkdir();
    }
    // The hash covers id, name and width, so renaming an item produces a new file rather than
    // reusing the old one.
    String groupIdMd5 = FontImageUtil.getMd5(new String(commonId) + commonName + maxWidth);
    File groupAvatarFile = new File(groupDir, groupIdMd5 + ".png");
    String path = SystemEnvironment.getContextPath() + "/fontimage/common/" + groupIdMd5 + ".png";
    if (groupAvatarFile.exists()) {
      return path;
    }

    String groupNameFirst = FontImageUtil.getFirstLetter(commonName);

    int unitColorLenth = FontImageUtil.detpColorArray.length;
    Long md5LongNum = FontImageUtil.getLongValueForMd5(new String(groupIdMd5));
    Long index = Long.valueOf(md5LongNum.longValue() % unitColorLenth);
    Color color = FontImageUtil.detpColorArray[index.intValue()];
    FontImageUtil.createImage(groupNameFirst, FontImageUtil.loadFont(groupNameFirst, maxWidth), groupAvatarFile, maxWidth
      .intValue(), maxWidth.intValue(), color, FontImageShapeEnum.Square);
    return path;
  }

  /**
   * If loading the members fails, the list stays null and nothing is rendered. A failure for one
   * member is logged and the loop moves on.
   */
  private void createAllMemberImage() {
    List<V3xOrgMember> v3xOrgMemberList = null;
    try {
      v3xOrgMemberList = this.orgManager.getAllMembers(V3xOrgEntity.VIRTUAL_ACCOUNT_ID);
    } catch (BusinessException e) {
      log.error(e.fillInStackTrace());
    }
    if (v3xOrgMemberList != null)
      for (V3xOrgMember v3xOrgMember : v3xOrgMemberList)
        try {
          String fileName = getCustomizeManager().getCustomizeValue(v3xOrgMember.getId(), "avatar");
          // Only members whose avatar is unset or still the default picture need a generated
          // image.
          if ((fileName == null) || (Strings.equals("pic.gif", fileName))) {
            getFontImagePathForStaffName(v3xOrgMember.getId(), Integer.valueOf(200));
          }
        } catch (Exception e) {
          log.error("获取人员头像异常:" + e.fillInStackTrace());
        }
  }

  /**
   * Rendering runs on its own named thread so that startup does not wait for every member image.
   */
  public void initialize()
  {
    Thread t = new Thread(new Runnable()
    {
      public void run()
      {
        FontImageManagerImpl.log.info("启动时批量创建人员图像开始......");
        FontImageManagerImpl.this.createAllMemberImage();
        FontImageManagerImpl.log.info("启动时批量创建人员图像结束......");
      }
    });
    t.setName("CreateImageThreadOnStart");
    t.start();
  }

  public void destroy()
  {
  }
}
