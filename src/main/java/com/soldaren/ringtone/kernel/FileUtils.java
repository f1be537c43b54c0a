/*
 * Deletes a file or a whole directory tree given its path string. deletePath checks that the path
 * exists and dispatches to deleteFile or deleteDirectory. deleteDirectory recurses: it deletes
 * each child file with deleteFile and each subdirectory with itself, then removes the emptied
 * directory.
 */
package com.soldaren.ringtone.kernel;

import java.io.File;

public class FileUtils {

    //删除指定的文件或目录  
    public static boolean deletePath(String path){
    	File file = new File(path);
    	// A missing path returns false rather than counting as already deleted.
    	if( !file.exists() ) {
    		return false;
    	}
        return file.isFile() ? deleteFile(path) : deleteDirectory(path);	
    }
    
    //删除单个文件
    public static boolean deleteFile(String path){  
        boolean deleted = false;  
        File file = new File(path);  
        // 路径为文件且存在则进行删除  
        if (file.isFile() && file.exists()) {  
            deleted = file.delete();  
        }  
        return deleted;  
    }
    
    //删除目录（文件夹）以及目录下的文件  
    public static boolean deleteDirectory(String path){  
        //如果path不以文件分隔符结尾，自动添加文件分隔符  
        if(!path.endsWith(File.separator))  
            path = path + File.separator;  
        File dirFile = new File(path);  

        // A missing path or a regular file returns false without deleting anything.
        if(!dirFile.exists() || !dirFile.isDirectory())  
            return false;  
        
        boolean deleted = true;  
        //删除文件夹下的所有文件(包括子目录)  
        File[] files = dirFile.listFiles();  
        // Stops at the first child that can't be deleted and then keeps the directory itself.
        // Children already removed stay deleted, so a failure can leave a partly emptied tree.
        for(int i = 0; i < files.length; i++){  
            //删除子文件  
            if(files[i].isFile()){  
                deleted = deleteFile(files[i].getAbsolutePath());  
                if(!deleted)  
                    break;  
            }  
            //删除子目录  
            else{  
                deleted = deleteDirectory(files[i].getAbsolutePath());  
                if(!deleted)  
                    break;  
            }  
        }  
        
        if(!deleted)  
            return false;  
        //删除当前空目录  
        return dirFile.delete(); 
    }

    ///////////////////////////////////
    // Test cases
    // 
    ///////////////////////////////////
    public static void testDelete(String[] args) {
    	FileUtils.deletePath("G:/temp/temp0/temp1");
	}
}
